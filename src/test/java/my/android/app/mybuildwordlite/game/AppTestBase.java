/*
 * Gives the app-level tests a freshly launched activity, with the menu and game views taken from
 * the view tree, plus helpers that turn taps and drags into MotionEvents. The app runs its own
 * threads that post to a paused Robolectric main looper, so every wait goes through pump, which
 * alternates real sleeps with idling the looper. waitUntil polls a condition in the same way and
 * fails after a wall-clock deadline. Static singletons are reset by reflection before each launch,
 * so one test's settings and sound player do not carry over into the next.
 */
package my.android.app.mybuildwordlite.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import my.android.app.mybuildwordlite.Android_MyBuildWordLiteActivity;
import my.android.app.mybuildwordlite.store.DiffConfig;
import my.android.audio.SoundPlayer;
import my.android.view.anim.AnimationManager;

/**
 * Starts the launcher on a landscape screen, as a user does, and drives it with touches while the
 * app's own threads post to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class AppTestBase {

	/**
	 * Set by launch. Subclasses use it for Back presses, to read started intents and to drive the
	 * activity's lifecycle.
	 */
	protected ActivityController<Android_MyBuildWordLiteActivity> controller;
	/**
	 * Found by position: the first child of the content view's first child. launch fails with a
	 * ClassCastException if that layout changes.
	 */
	protected MainMenuLayer menu;
	protected BuildGameView game;

	@Before
	public void launch() throws Exception {
		// the singletons of an earlier test point at its files
		clearStatic(DiffConfig.class, "instance");
		// This must run before buildActivity, so that the activity creates fresh instances during
		// setup instead of reusing old ones.
		clearStatic(SoundPlayer.class, "instance");
		// The flag is static, so it keeps whatever an earlier test in the same JVM left in it.
		MainMenuLayer.showStartHint = true;
		// Every clip reports a length of 10 ms with no preparation delay, so sound-driven steps
		// finish within a short pump.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
		controller = Robolectric.buildActivity(Android_MyBuildWordLiteActivity.class).setup();
		ViewGroup root = (ViewGroup) controller.get().findViewById(android.R.id.content);
		menu = (MainMenuLayer) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		game = menu.gameView;
		// 1.2 s of pumping lets the menu's opening animations and sounds run before a test starts
		// tapping.
		pump(1200);
	}

	@After
	public void stopThreads() {
		// Pausing the game and cancelling all animations stops work that would otherwise keep
		// posting to the looper. The short pump then drains what is already queued.
		game.pauseGame();
		AnimationManager.cancelAll();
		pump(100);
	}

	private static void clearStatic(Class<?> type, String name) throws Exception {
		setStatic(type, name, null);
	}

	/**
	 * Only static fields work here: set is given a null target, so an instance field would throw.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The settings as a fresh load reads them from diff.conf; the app keeps its own instance. */
	protected static DiffConfig savedSettings() throws Exception {
		// Swaps the live singleton out so that getInstance builds a fresh one, then puts the live
		// one back so the app keeps using it. A setting changed only in memory therefore differs
		// between the two objects.
		DiffConfig live = DiffConfig.getInstance();
		clearStatic(DiffConfig.class, "instance");
		DiffConfig saved = DiffConfig.getInstance();
		setStatic(DiffConfig.class, "instance", live);
		return saved;
	}

	/** The MediaPlayer that SoundPlayer is playing, or null while it is quiet. */
	protected static Object playingSound() {
		// Reads SoundPlayer's private player field. A reflection failure is rethrown unchecked, so
		// a BooleanSupplier passed to waitUntil can call this.
		try {
			Field field = SoundPlayer.class.getDeclaredField("player");
			field.setAccessible(true);
			return field.get(SoundPlayer.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the app's threads run while the main looper handles what they post. */
	public static void pump(long millis) {
		// Always does at least one round, even for 0 ms. Each round sleeps 15 ms of real time for
		// the app's threads, then advances the main looper by 15 ms. For example, pump(50) makes
		// about four rounds.
		long end = System.currentTimeMillis() + millis;
		do {
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(15));
		} while (System.currentTimeMillis() < end);
	}

	protected void waitUntil(String what, BooleanSupplier condition, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		// The condition is checked before each pump, so one that is already true returns at once.
		// The deadline is in wall-clock time, and the assert message names what was awaited.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			pump(30);
		}
	}

	protected static void touch(View view, int action, float x, float y) {
		// Builds the event with a down time and event time of 0 and no meta state. The coordinates
		// are in the target view's own space.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Recycling returns the event to the pool, so the receiving view must not keep a reference
		// to it.
		event.recycle();
	}

	protected void tap(View view) {
		// Presses just inside the view's top-left corner, then pumps so that listeners which post
		// to the looper get to run.
		touch(view, MotionEvent.ACTION_DOWN, 1, 1);
		touch(view, MotionEvent.ACTION_UP, 1, 1);
		pump(50);
	}

	/** Chooses a level on the menu and taps the start monster. */
	protected void startLevel(int button) {
		// Level numbers start at 1, but the list starts at index 0. The method waits up to 3 s for
		// the menu to report the game, then 300 ms more for the first page.
		tap(menu.levelButtons.get(button - 1));
		tap(menu.startButton);
		waitUntil("the game", menu::isInGame, 3000);
		pump(300);
	}

	protected WordButton tile(boolean first, String text) {
		// Looks only at the first choiceCount tiles of the chosen row, skips hidden ones and
		// matches on getNormalText. When nothing matches it throws, so a test fails at the lookup
		// itself.
		for (int i = 0; i < game.choiceCount; i++) {
			WordButton tile = (first ? game.firstChoices : game.secondChoices).get(i);
			if (!tile.isHidden() && tile.getNormalText().equals(text)) {
				return tile;
			}
		}
		throw new AssertionError("no tile " + text);
	}

	protected WordButton wrongTile(boolean first, String right) {
		// The first visible, enabled tile whose text differs from the right part counts as the
		// wrong answer.
		for (int i = 0; i < game.choiceCount; i++) {
			WordButton tile = (first ? game.firstChoices : game.secondChoices).get(i);
			if (!tile.isHidden() && tile.isEnabled() && !tile.getNormalText().equals(right)) {
				return tile;
			}
		}
		throw new AssertionError("no wrong tile");
	}

	/** The current page's word parts: first part, second part. */
	protected String[] answer() {
		// wordIndex picks the current entry in pageWords, and wordDetails maps that word to its
		// parts array. The array has more than two entries: ReportAndSetupTest reads index 4.
		return game.wordDetails.get(game.pageWords.get(game.wordIndex));
	}

	/** Drags a tile into the cloud, the way a finger does. */
	protected void drag(WordButton tile) {
		// Waits until the game accepts input and no tile is being dragged, so two drags in a row
		// cannot overlap.
		waitUntil("input", () -> game.inputEnabled && game.draggedTile == null, 5000);
		float x = tile.getCenter().getX();
		float y = tile.getCenter().getY();
		float cx = game.cloudGroup.getCenter().getX();
		float cy = game.cloudGroup.getCenter().getY();
		// The gesture goes to the game view, not to the tile. It presses on the tile's centre,
		// moves halfway, moves onto the cloud's centre and lifts there. The 400 ms pump then lets
		// the drop play out.
		touch(game, MotionEvent.ACTION_DOWN, x, y);
		touch(game, MotionEvent.ACTION_MOVE, (x + cx) / 2, (y + cy) / 2);
		touch(game, MotionEvent.ACTION_MOVE, cx, cy);
		touch(game, MotionEvent.ACTION_UP, cx, cy);
		pump(400);
	}

	protected void answer(boolean right) {
		String[] parts = answer();
		// A wrong answer replaces only the first part. The second drag always uses the right tile,
		// so tests can tell which half was cleared.
		drag(right ? tile(true, parts[0]) : wrongTile(true, parts[0]));
		drag(tile(false, parts[1]));
	}

	protected void waitForPage(int pageIndex) {
		// Waits up to 15 s for the page number to match and for input to be on again, which covers
		// the feedback after an answer.
		waitUntil("page " + pageIndex, () -> game.pageIndex == pageIndex && game.inputEnabled, 15000);
	}

	protected static boolean shown(View view) {
		// Checks only this view's own flag, so a visible child of a hidden parent still counts as
		// shown.
		return view.getVisibility() == View.VISIBLE;
	}
}
