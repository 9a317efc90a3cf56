/*
 * Boots the launcher activity under Robolectric, lets it run for about three seconds, then walks
 * the view tree from the decor view and prints one line per visible view. The MediaPlayer shadow
 * is given media info before launch, so sound calls made during startup find a clip length. The
 * pump loop alternates real sleeps, which let the app's own threads make progress, with idling the
 * paused main looper, which runs what those threads posted.
 */
package my.android.app.mybuildwordlite;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import my.android.ui.view.TextLabel;

/**
 * The start: runs the launcher activity in its host, Robolectric, on a landscape screen, and prints
 * what the screen shows. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartApp {

	@Test
	public void start() throws Exception {
		// every sound "plays" for 100 ms
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Android_MyBuildWordLiteActivity activity =
				Robolectric.buildActivity(Android_MyBuildWordLiteActivity.class).setup().get();
		// the app's own threads post to the main looper while it runs
		for (int i = 0; i < 60; i++) {
			// The real 50 ms sleep lets the app's threads run. idleFor then moves the looper clock
			// on by the same 50 ms, so posted and delayed messages come due. Sixty rounds give
			// about 3 s of each.
			Thread.sleep(50);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		print(activity.getWindow().getDecorView(), "");
	}

	/**
	 * Walks depth first. An invisible view is skipped along with its whole subtree, and each level
	 * of children is indented two more spaces. A TextLabel also shows its text in quotes.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		Rect r = new Rect();
		// Fills r with the view's visible area in window coordinates, which toShortString prints
		// in compact form.
		view.getGlobalVisibleRect(r);
		String text = view instanceof TextLabel ? " \"" + ((TextLabel) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text + " " + r.toShortString()
				+ " alpha " + view.getAlpha());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
