/*
 * Checks the pieces the screens rest on, each against a fresh Robolectric application. It covers
 * history counts and logs in a database file, settings files and per-user copies, and section list
 * adapters. It also covers a shuffle bag, screen setup, date and sound-table parsing, the sound
 * queue, bitmap masking, disabled frames, nested animation timelines and tick timers. setUp sizes
 * the screen, gives the UI a handler on the main looper and clears the settings singleton, so each
 * test loads settings from its own files. settingsSurviveSaveAndLoad calls setUp again to force a
 * reload.
 */
package my.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import my.android.app.mybuildwordlite.game.AppTestBase;
import my.android.app.mybuildwordlite.store.DiffConfig;
import my.android.app.mybuildwordlite.store.GameHistory;
import my.android.audio.SoundPlayer;
import my.android.list.FooterView;
import my.android.list.HeaderView;
import my.android.list.Position;
import my.android.list.SectionListView;
import my.android.ui.UiContext;
import my.android.ui.view.AnimatedImageView;
import my.android.ui.view.TextLabel;
import my.android.view.anim.AnimationManager;

/** The rules the screens rest on: history counters, settings files, list rows, draws and screen setup. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Sizes the screen at 320 by 480, so code that reads GameConfig's scale and layout has
		// values before any view is built.
		GameConfig.initScreen(320, 480, app);
		UiContext.setHandler(new Handler(Looper.getMainLooper()));
		// Clearing DiffConfig's static instance makes the next getInstance read the settings anew.
		Field instance = DiffConfig.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Reads a static field. A null target works only for static fields.
	 */
	private static Object field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	@Test
	public void historyCountsAnswersPerWordAndType() {
		// Each test gives GameHistory its own database file, so all counts start at zero.
		GameHistory history = new GameHistory(new File(app.getFilesDir(), "h.db").getPath());
		history.startLog("Short Vowels");
		history.recordAnswer("cat", true, 2, 2, "WORD1", new ArrayList<>(Arrays.asList("SB1_B_c")), "c-at");
		// The apostrophe in o'clock is stored and then looked up again, so a quote inside a word
		// must not break either step.
		history.recordAnswer("o'clock", false, 0, 2, "WORD1", null, "h-at (1st), h-at (2nd)");
		history.recordAnswer("cat", true, 1, 2, "WORD2", null, "c-at");
		// Totals count all three answers. The per-type counts follow the type argument, so WORD1
		// has two asks and one right answer, and WORD2 has one ask.
		assertEquals(3, history.getTotalAskCount());
		assertEquals(2, history.getTotalCorrectCount());
		assertEquals(2, history.getAskCountByType("WORD1"));
		assertEquals(1, history.getCorrectCountByType("WORD1"));
		// A type in the list argument is counted as asked as well.
		assertEquals(1, history.getAskCountByType("SB1_B_c"));
		assertEquals(2, history.getWordAskCount("cat"));
		assertEquals(1, history.getWordAskCount("o'clock"));
		assertEquals(0, history.getWordCorrectCount("o'clock"));
		assertEquals(1, history.getWordAskCountByType("WORD2", "cat"));
		assertEquals(0, history.getWordAskCountByType("WORD2", "dog"));

		// Each log row is a list of strings. Index 0 is its id, 3 the name, 4 the percent, 5 the
		// number asked and 6 the completed flag.
		ArrayList<ArrayList<String>> logs = history.getRecentLogs(10);
		assertEquals(1, logs.size());
		// 2 of 3 right is 66 %, truncated; not completed until finishLog
		assertEquals(Arrays.asList("Short Vowels", "66", "3", "0"), logs.get(0).subList(3, 7));
		history.finishLog();
		assertEquals("1", history.getRecentLogs(10).get(0).get(6));
		// The id from column 0 selects that log's answers. Row 1 is the second answer, with its
		// chosen text and 0 for wrong.
		ArrayList<ArrayList<String>> details = history.getLogDetails(Long.parseLong(logs.get(0).get(0)));
		assertEquals(Arrays.asList("o'clock", "h-at (1st), h-at (2nd)", "0"), details.get(1));

		// deleteUserData empties the totals, the per-word counts and the logs alike.
		history.deleteUserData(DiffConfig.getInstance());
		assertEquals(0, history.getTotalAskCount());
		assertEquals(0, history.getWordAskCount("cat"));
		assertTrue(history.getRecentLogs(10).isEmpty());
	}

	@Test
	public void recentLogsComeNewestFirstUpToTheCount() throws Exception {
		GameHistory history = new GameHistory(new File(app.getFilesDir(), "h2.db").getPath());
		history.startLog("Long Vowels");
		history.recordAnswer("cake", false, 0, 2, "WORD2", null, "l-ake");
		// The sleep gives the second log a later time than the first, so the newest-first order is
		// decided.
		Thread.sleep(5);
		history.startLog("Challenge");
		history.recordAnswer("car", true, 2, 2, "WORD3", null, "c-ar");
		history.startLog("Bossy R's");
		ArrayList<ArrayList<String>> logs = history.getRecentLogs(10);
		// a game without answers leaves no log
		assertEquals(2, logs.size());
		assertEquals("Challenge", logs.get(0).get(3));
		// Percents are whole numbers: 1 right of 1 is 100, and 0 of 1 is 0. A count of 1 keeps
		// only the newest log.
		assertEquals("100", logs.get(0).get(4));
		assertEquals("0", logs.get(1).get(4));
		assertEquals(1, history.getRecentLogs(1).size());
	}

	@Test
	public void settingsSurviveSaveAndLoad() throws Exception {
		DiffConfig config = DiffConfig.getInstance();
		config.setMonsterSoundOn(false);
		config.setSecondTryOn(false);
		config.setRespellWholeWord(true);
		config.setQuestionCount(12);
		config.setChallengeQuestionCount(18);
		config.setUser(0, "Ann");
		config.save();
		// setUp clears the singleton, so getInstance below reads what save wrote.
		setUp();
		DiffConfig loaded = DiffConfig.getInstance();
		assertFalse(loaded.getMonsterSoundOn());
		// A setting left alone before saving keeps its default, as misc sound does.
		assertTrue(loaded.getMiscSoundOn());
		assertFalse(loaded.getSecondTryOn());
		assertTrue(loaded.getRespellWholeWord());
		assertEquals(12, loaded.getQuestionCount());
		assertEquals(18, loaded.getChallengeQuestionCount());
		assertEquals("Ann", loaded.getCurrentUser());
	}

	@Test
	public void aVersionZeroFileKeepsTheDisplayDefaults() throws Exception {
		File file = new File(GameConfig.getBasePath(), "diff.conf");
		// Writes a version 0 file by hand. Reading it, the two ints after the name come out as
		// challenge count 16 and question count 20. The three trailing false flags leave monster
		// and tile sound at their on defaults.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeInt(0);
			out.writeBoolean(false); // secondTryOn
			out.writeBoolean(true); // respellWholeWord
			out.writeInt(0);
			out.writeInt(1);
			out.writeUTF("Ben");
			out.writeInt(16);
			out.writeInt(20);
			out.writeBoolean(false);
			out.writeBoolean(false);
			out.writeBoolean(false);
		}
		DiffConfig config = DiffConfig.getInstance();
		assertTrue(config.getMonsterSoundOn());
		assertTrue(config.getTileSoundOn());
		assertFalse(config.getSecondTryOn());
		assertTrue(config.getRespellWholeWord());
		assertEquals(20, config.getQuestionCount());
		assertEquals(16, config.getChallengeQuestionCount());
		assertEquals("Ben", config.getCurrentUser());
	}

	@Test
	public void anEmptyNameRestoresTheFirstUsersDefaults() {
		DiffConfig config = DiffConfig.getInstance();
		config.setUser(0, "Ann");
		config.setQuestionCount(14);
		config.save();
		// Saving with a named first user also writes a per-user copy whose name ends in .0.
		File userFile = new File(GameConfig.getBasePath(), "diff.conf.0");
		assertTrue(userFile.exists());
		// Setting the name to empty deletes that copy and restores the default name and 10
		// questions.
		config.setUser(0, "");
		assertFalse(userFile.exists());
		assertEquals("Kid", config.getCurrentUser());
		assertEquals(10, config.getQuestionCount());
	}

	@Test
	public void sectionRowsMapToHeadersBodiesAndFooters() {
		final ArrayList<String> clicks = new ArrayList<>();
		// Three sections: section 0 has two bodies with a header and a footer, section 1 has no
		// rows and no texts, and section 2 has one body with only a header.
		SectionListView list = new SectionListView(app) {
			{
				setup(app, 2, new int[] { 0, 1, 0 });
			}

			@Override
			public int getSectionCount() {
				return 3;
			}

			@Override
			public int getRowCount(int section) {
				return section == 0 ? 2 : section == 1 ? 0 : 1;
			}

			@Override
			public String getHeaderText(int section) {
				return section == 1 ? null : "H" + section;
			}

			@Override
			public String getFooterText(int section) {
				return section == 0 ? "F0" : null;
			}

			@Override
			public View getBodyView(View convertView, android.view.ViewGroup parent, Position pos) {
				View view = new View(app);
				view.setTag(pos.getSection() + ":" + pos.getOffset());
				return view;
			}

			@Override
			public boolean isBodySelectable(Position pos) {
				return pos.getSection() == 2;
			}

			@Override
			public void onBodyClick(View v, Position pos) {
				clicks.add(pos.getSection() + ":" + pos.getOffset());
			}
		};
		ListAdapter adapter = list.getAdapter();
		// H0, 0:0, 0:1, F0, H2, 2:0
		assertEquals(6, adapter.getCount());
		assertTrue(adapter.getView(0, null, list) instanceof HeaderView);
		// Body views carry their section and offset as the tag, so position 2 is the second body
		// of section 0.
		assertEquals("0:1", adapter.getView(2, null, list).getTag());
		assertTrue(adapter.getView(3, null, list) instanceof FooterView);
		// Position 4 is section 2's header, because the empty section 1 adds no rows between F0
		// and H2.
		assertTrue(adapter.getView(4, null, list) instanceof HeaderView);
		assertEquals("2:0", adapter.getView(5, null, list).getTag());
		// Headers and the bodies of unselectable sections are disabled, and only section 2's body
		// is enabled.
		assertFalse(adapter.isEnabled(0));
		assertFalse(adapter.isEnabled(1));
		assertTrue(adapter.isEnabled(5));
		assertEquals(4, adapter.getViewTypeCount());
		// A click at disabled position 1 does not reach onBodyClick, so only position 5 lands in
		// clicks.
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 5, 5);
		assertEquals(Arrays.asList("2:0"), clicks);

		// footers without headers still get a view type the list can recycle
		SectionListView footersOnly = new SectionListView(app) {
			{
				setup(app, 1, new int[] { 0 });
			}

			@Override
			public int getSectionCount() {
				return 1;
			}

			@Override
			public String getFooterText(int section) {
				return "F";
			}
		};
		ListAdapter footers = footersOnly.getAdapter();
		// ListView's recycler needs every item view type to be below getViewTypeCount, even when a
		// list has only footers.
		assertTrue(footers.getItemViewType(0) < footers.getViewTypeCount());
	}

	@Test
	public void aShuffleBagDealsEveryItemBeforeRefillingAndNeverTheSameTwiceInARow() {
		ShuffleBag<String> bag = new ShuffleBag<>();
		bag.add("a");
		bag.add("b");
		bag.add("c");
		HashSet<String> firstRound = new HashSet<>();
		String last = null;
		// Sixty draws from three items: the first three must all differ, and no draw may repeat
		// the one before it, even across a refill.
		for (int i = 0; i < 60; i++) {
			String item = bag.next();
			if (i < 3) {
				firstRound.add(item);
			}
			// last starts as null, which is never dealt, so the first draw always passes.
			assertNotEquals(last, item);
			last = item;
		}
		assertEquals(3, firstRound.size());
	}

	@Test
	public void initScreenPicksScaleFrameAndFolder() throws Exception {
		// At 480 by 320 the scale is 1, the layout fills the screen exactly with no letterbox, and
		// the small folder is chosen.
		GameConfig.initScreen(480, 320, app);
		assertFalse(GameConfig.isWideScreen());
		assertEquals(1f, GameConfig.getScale(), 0.001f);
		assertFalse(GameConfig.isLetterboxed());
		assertEquals("0,0,480,320", GameConfig.getLayout().toString());
		assertEquals("small_screen", field(GameConfig.class, "screenFolder"));

		// Width and height are given portrait, but the layout comes out landscape at 2048 by 1536.
		// The scale of 4.2667 is 2048 / 480, which is smaller than 1536 / 320 = 4.8, and the big
		// folder is chosen.
		GameConfig.initScreen(1536, 2048, app);
		assertTrue(GameConfig.isWideScreen());
		assertEquals(4.2667f, GameConfig.getScale(), 0.001f);
		assertEquals("0,0,2048,1536", GameConfig.getLayout().toString());
		assertEquals("big_screen", field(GameConfig.class, "screenFolder"));

		// Landscape 1920 by 1080 takes its scale from the height, 1080 / 320 = 3.375. It is not
		// wide, so the frame is letterboxed, with the offset and layout asserted below.
		GameConfig.initScreen(1080, 1920, app);
		assertFalse(GameConfig.isWideScreen());
		assertEquals(3.375f, GameConfig.getScale(), 0.001f);
		assertTrue(GameConfig.isLetterboxed());
		assertEquals(297f, GameConfig.getLetterboxOffset(), 0.01f);
		assertEquals("1,0,1917,1080", GameConfig.getLayout().toString());
	}

	@Test
	public void datesAreShownInWordsAndBadOnesAsGiven() {
		// A well-formed year/month/day date is written out with the month's abbreviation. Text in
		// any other form comes back as given.
		assertEquals("Dec 16, 2026", GameConfig.formatDate("2026/12/16"));
		assertEquals("16-12-2026", GameConfig.formatDate("16-12-2026"));
	}

	@Test
	public void theSoundTableMapsKeysToFilesAndSkipsBadLines() {
		// Each line is key=file. A line with no equals sign, or with more than one, gives no
		// entry, and the repeated beep key still resolves. A key ending in _command is also found
		// without that suffix.
		GameConfig.loadSoundConfig(new ByteArrayInputStream(
				"beep=missing.wav\nno equals sign\nbeep=tone.wav\nyes_command=tone.wav\nodd=a=b.wav\n".getBytes()));
		assertNotNull(GameConfig.getSoundAsset("beep"));
		assertNotNull(GameConfig.getSoundAsset("yes"));
		assertNull(GameConfig.getSoundAsset("no equals sign"));
		assertNull(GameConfig.getSoundAsset("unknown"));
		assertNull(GameConfig.getSoundAsset("odd"));
		// createSoundPlayer returns a player even for a key with no entry.
		assertNotNull(GameConfig.createSoundPlayer("unknown"));
	}

	@Test
	public void aClipThatFailsToPrepareIsDroppedAndTheNextOnePlays() throws Exception {
		SoundPlayer sounds = new SoundPlayer();
		// A null media info makes the shadow's prepare fail. The player drops that clip, leaves
		// its queue empty, and then plays the next clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		sounds.play(app.getAssets().openFd("Sound/tone.wav"));
		assertEquals(0, sounds.getQueueSize());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		sounds.play(app.getAssets().openFd("Sound/tone.wav"));
		Field player = SoundPlayer.class.getDeclaredField("player");
		player.setAccessible(true);
		assertTrue(((MediaPlayer) player.get(sounds)).isPlaying());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aMaskKeepsTheSourceWhereTheMaskIsOpaque() {
		// New ARGB_8888 bitmaps start fully transparent, so only the mask's pixel 0 is opaque. The
		// result keeps red there and has alpha 0 at pixel 1.
		Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.RED);
		Bitmap mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		mask.setPixel(0, 0, Color.BLACK);
		// NATIVE graphics mode gives real pixel values, which the asserts read back.
		Bitmap masked = GameConfig.applyMask(source, mask);
		assertEquals(Color.RED, masked.getPixel(0, 0));
		assertEquals(0, Color.alpha(masked.getPixel(1, 0)));
	}

	@Test
	public void aDisabledViewShowsItsDisabledFrames() {
		Bitmap normal = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Bitmap disabled = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// With the view disabled, draw must use the disabled frame. The Canvas subclass records
		// each bitmap passed to drawBitmap with a Matrix and a Paint, and only the disabled one
		// may appear.
		AnimatedImageView view = new AnimatedImageView(app);
		view.setImage(normal);
		view.setDisableImages(new Bitmap[] { disabled });
		view.setEnabled(false);
		final ArrayList<Bitmap> drawn = new ArrayList<>();
		view.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
				drawn.add(bitmap);
			}
		});
		assertEquals(Arrays.asList(disabled), drawn);
	}

	@Test
	public void nestedTimelinesBothPlay() throws Exception {
		TextLabel outer = new TextLabel(app);
		TextLabel inner = new TextLabel(app);
		// The inner timeline begins and commits inside the outer one, and each commit closes the
		// latest open timeline, so recording stops after the second commit.
		AnimationManager.beginTimeline("outer");
		outer.setALPHA(0);
		AnimationManager.beginTimeline("inner");
		inner.setALPHA(0);
		AnimationManager.commit();
		AnimationManager.commit();
		assertFalse(AnimationManager.isRecording());
		// The pump lets both animations run, and each label must reach alpha 0, so the inner
		// commit must not drop the outer timeline's change.
		AppTestBase.pump(500);
		assertEquals(0f, inner.getAlpha(), 0f);
		assertEquals(0f, outer.getAlpha(), 0f);
	}

	@Test
	public void aFinishedTickTimerEndsItsTimerThread() throws Exception {
		ArrayList<TickTimer> ticks = new ArrayList<>();
		// After 200 ms the callback has run exactly once, receiving the timer itself.
		TickTimer timer = TickTimer.schedule(0.01f, ticks::add, null, false);
		AppTestBase.pump(200);
		assertEquals(Arrays.asList(timer), ticks);
		// java.util.Timer's schedule throws IllegalStateException once the timer is cancelled or
		// its thread has ended. That shows the finished TickTimer shut down its own thread.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}
}
