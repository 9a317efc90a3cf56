/*
 * Builds the main screen: a full-screen black BorderedLayout that holds a MainMenuLayer. Before
 * the layer is created it registers a Handler with UiContext, sizes GameConfig from the visible
 * display frame and loads sound settings from data.dat. Back returns from a running game to the
 * menu and otherwise ends the process. Pausing mutes the shared SoundPlayer and resuming sets its
 * volume back to 1.
 */
package my.android.app.mybuildwordlite;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import my.android.app.mybuildwordlite.game.MainMenuLayer;
import my.android.audio.SoundPlayer;
import my.android.ui.UiContext;
import my.android.ui.view.BorderedLayout;
import my.android.util.DisplayUtil;
import my.android.util.GameConfig;

public class Android_MyBuildWordLiteActivity extends Activity {

	MainMenuLayer menuLayer;

	@Override
	public void onBackPressed() {
		if (menuLayer != null) {
			if (menuLayer.isInGame()) {
				menuLayer.backToMenu();
			} else {
				System.exit(0);
			}
		} else {
			System.exit(0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    
		// A class name containing "multi" turns on the shared DisplayUtil flag.
		if (getClass().getName().indexOf("multi") >= 0) {
			DisplayUtil.setMulti(true);
		}

    Window window = getWindow();
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // need to require window feature before setContentView
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
		// The Handler binds to the thread running onCreate, the main thread, so TickTimer ticks
		// posted through UiContext run there.
		UiContext.setHandler(new Handler());

		BorderedLayout root = new BorderedLayout(this);
		root.setBackgroundColor(Color.BLACK);
		setContentView(root);
		// The visible frame leaves out system decorations; its size, not the raw display size,
		// goes to GameConfig.
		Rect r = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(r);
	
		GameConfig.initScreen(r.width(), r.height(), root.getContext());
		GameConfig.loadSoundConfig(GameConfig.openSoundStream("data.dat"));
		menuLayer = new MainMenuLayer(root.getContext());
		root.addChild(menuLayer);
	}

	@Override
	public void onPause() {
		SoundPlayer.getInstance().setVolume(0);
		super.onPause();
	}

	@Override
	public void onResume() {
		SoundPlayer.getInstance().setVolume(1);
		super.onResume();
	}
}
