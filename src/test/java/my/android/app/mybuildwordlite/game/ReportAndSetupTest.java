/*
 * Walks from the menu's Report button into the report hub, then on to the word report, play
 * history, history detail, setup and question-count screens. It checks what they list after a game
 * and that their changes reach both the game and the saved settings. Robolectric only records each
 * started intent, so next builds the started activity by hand from that intent and keeps its
 * controller for lifecycle calls. Rows are found by adapter position: row scrolls until the
 * position is on screen, and tapRow touches the row's vertical centre so the list's own click
 * handling runs.
 */
package my.android.app.mybuildwordlite.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import my.android.app.mybuildwordlite.MyReportActivity;
import my.android.app.mybuildwordlite.MyReportAndSetupActivity;
import my.android.app.mybuildwordlite.MySetupActivity;
import my.android.app.mybuildwordlite.MyWordHistoryActivity;
import my.android.app.mybuildwordlite.MyWordHistoryDetailActivity;
import my.android.app.mybuildwordlite.MyNumberOfQuestionActivity;
import my.android.app.mybuildwordlite.store.DiffConfig;
import my.android.app.mybuildwordlite.store.GameHistory;
import my.android.audio.SoundPlayer;
import my.android.list.ListItemView;
import my.android.list.ReportView;
import my.android.list.SectionListView;
import my.android.util.GameConfig;

/** The report, history and setup screens, from the menu's Report button on. */
public class ReportAndSetupTest extends AppTestBase {

	/**
	 * Holds the controller of the activity that next built most recently, for pausing, resuming or
	 * destroying that screen. Only the latest one is kept.
	 */
	private ActivityController<? extends Activity> lastController;

	/** Builds the activity that the given one started, with the intent it started it with. */
	private Activity next(Activity from, Class<? extends Activity> expected) {
		// getNextStartedActivity takes the intent off the recorded queue, so each call reads the
		// next one. If nothing was started, the following line throws a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible, and the new activity sees the
		// same extras the app put in the intent.
		lastController = Robolectric.buildActivity(expected, intent).setup();
		pump(100);
		return lastController.get();
	}

	private static SectionListView list(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Each of these screens has a container whose first child is the title bar, which setup
		// relies on, and whose second child is the section list.
		return (SectionListView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
	}

	private View row(SectionListView list, int position) {
		// A ListView only has child views for the rows on screen, so this scrolls a third of the
		// list height at a time until the row is laid out. getChildAt then needs the position
		// relative to the first visible row. For example, with rows 4 to 9 visible, position 6 is
		// child 2.
		while (position > list.getLastVisiblePosition()) {
			list.scrollListBy(list.getHeight() / 3);
		}
		while (position < list.getFirstVisiblePosition()) {
			list.scrollListBy(-list.getHeight() / 3);
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void tapRow(SectionListView list, int position) {
		View row = row(list, position);
		// Touches 20 px in from the list's left edge, at the row's centre in list coordinates, so
		// the ListView finds the row and fires its item click. The 300 ms pump lets the started
		// screen or sound follow.
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 20, y);
		touch(list, MotionEvent.ACTION_UP, 20, y);
		pump(300);
	}

	private Activity reportHub() {
		tap(menu.report);
		return next(controller.get(), MyReportAndSetupActivity.class);
	}

	private Activity setup(Activity hub) {
		// The title bar's third child opens setup. performClick skips touch dispatch and calls the
		// click listener directly.
		ViewGroup titleBar = (ViewGroup) ((ViewGroup) list(hub).getParent()).getChildAt(0);
		titleBar.getChildAt(2).performClick();
		return next(hub, MySetupActivity.class);
	}

	/** Answers the first page of level 1 right and goes back to the menu; returns the word. */
	private String playOneRightAnswer() {
		startLevel(1);
		// The word is taken from pageWords index 0 before answering.
		String word = game.pageWords.get(0);
		answer(true);
		waitForPage(1);
		tap(menu.backButton);
		// The 600 ms pump lets leaving the game finish before the report screens read the history.
		pump(600);
		return word;
	}

	@Test
	public void theReportHubShowsCountsAndPercents() {
		playOneRightAnswer();
		SectionListView rows = list(reportHub());
		// In the hub, row 3 is Overall, row 5 is Short Vowels and row 6 is Long Vowels. One right
		// answer out of one shows as 100%, and a type never asked shows an empty line instead of a
		// count.
		ReportView overall = (ReportView) row(rows, 3);
		assertEquals("Overall", overall.getTextUI().getText());
		assertEquals("Asked : 1 times", overall.getReport1().getText());
		assertEquals("Percent Correct : 100%", overall.getReport2().getText());
		ReportView shortVowels = (ReportView) row(rows, 5);
		assertEquals("Short Vowels", shortVowels.getTextUI().getText());
		assertEquals("Asked : 1 times", shortVowels.getReport1().getText());
		ReportView longVowels = (ReportView) row(rows, 6);
		assertEquals("", longVowels.getReport1().getText());
	}

	@Test
	public void theWordReportListsEveryWordAndPlaysATappedOne() {
		String word = playOneRightAnswer();
		Activity hub = reportHub();
		// Row 3 of the hub opens the word report for all words, named by the REPORT_NAME extra.
		tapRow(list(hub), 3);
		Activity report = next(hub, MyReportActivity.class);
		assertEquals("ALL", report.getIntent().getStringExtra("REPORT_NAME"));
		SectionListView words = list(report);
		// The list has one leading row and then one row per word, so a word sits at 1 plus its
		// index in getAllWords.
		assertEquals(1 + BuildGameView.getAllWords().size(), words.getAdapter().getCount());
		ReportView played = (ReportView) row(words, 1 + BuildGameView.getAllWords().indexOf(word));
		assertEquals(word, played.getTextUI().getText());
		assertEquals("Asked : 1 times", played.getReport1().getText());
		// A one-minute clip keeps the tapped word's sound playing long enough to be seen in
		// playingSound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		assertNull(playingSound());
		tapRow(words, 1);
		assertNotNull(playingSound());
	}

	@Test
	public void playHistoryShowsTheGameAndItsWords() {
		String word = playOneRightAnswer();
		Activity hub = reportHub();
		// Row 1 of the hub opens play history.
		tapRow(list(hub), 1);
		Activity history = next(hub, MyWordHistoryActivity.class);
		SectionListView games = list(history);
		String today = GameConfig.formatDate(new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date()));
		// Row 0 is the date header, built by running today's date through formatDate. Its label
		// starts with a space, and trailing whitespace is trimmed before comparing.
		assertEquals(" " + today, ((android.widget.TextView) ((ViewGroup) row(games, 0)).getChildAt(0)).getText().toString().replaceAll("\\s+$", ""));
		ReportView game1 = (ReportView) row(games, 1);
		assertEquals("Short Vowels", game1.getTextUI().getText());
		// In history a single answer reads as item, while the hub says times.
		assertEquals("Asked : 1 item", game1.getReport1().getText());
		tapRow(games, 1);
		Activity detail = next(history, MyWordHistoryDetailActivity.class);
		ListItemView item = (ListItemView) row(list(detail), 0);
		assertEquals(word, item.getTextUI().getText().toString());
		String[] parts = game.wordDetails.get(word);
		// The detail line joins the two chosen parts with a hyphen, and the row's accessory view
		// is visible.
		assertEquals("    Selected : " + parts[0] + "-" + parts[1], item.getDetailUI().getText().toString());
		assertEquals(View.VISIBLE, item.getAccessoryView().getVisibility());
	}

	@Test
	public void setupTogglesAreSavedAndDriveTheGame() throws Exception {
		Activity setup = setup(reportHub());
		// Setup row 12 is the second-try switch, which is checked by default. One click turns it
		// off both in the live settings and in the saved file, as savedSettings shows.
		ListItemView secondTry = (ListItemView) row(list(setup), 12);
		assertEquals("Has 2nd try", secondTry.getTextUI().getText().toString());
		ToggleButton toggle = (ToggleButton) secondTry.getFrontView();
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertFalse(DiffConfig.getInstance().getSecondTryOn());
		assertFalse(savedSettings().getSecondTryOn());
		// The setup screen is paused, stopped and destroyed before play resumes, as when a user
		// leaves it.
		lastController.pause().stop().destroy();
		// one wrong word now ends the page
		startLevel(1);
		answer(false);
		waitForPage(1);
		// The wrong first answer is final, so no correct answer is recorded.
		assertEquals(0, GameHistory.getInstance().getTotalCorrectCount());
	}

	@Test
	public void aChosenNumberOfQuestionsIsSavedAndUsed() throws Exception {
		Activity setup = setup(reportHub());
		ListItemView practice = (ListItemView) row(list(setup), 9);
		// Row 9 shows the practice question count, which is 10 by default.
		assertEquals("10 questions", practice.getDetailUI().getText().toString());
		tapRow(list(setup), 9);
		Activity numbers = next(setup, MyNumberOfQuestionActivity.class);
		// NUM_TYPE is 0 for this picker. The -1 default would show that the extra was not set.
		assertEquals(0, numbers.getIntent().getIntExtra("NUM_TYPE", -1));
		assertNull(((ListItemView) row(list(numbers), 0)).getDetailUI());
		// The first choice has no detail view. Tapping it saves 8 questions and finishes the
		// picker.
		tapRow(list(numbers), 0);
		assertTrue(numbers.isFinishing());
		assertEquals(8, savedSettings().getQuestionCount());
		startLevel(3);
		// Level 3 then deals 8 pages, so the saved count reaches a new game.
		assertEquals(8, game.pageCount);
	}

	@Test
	public void clearingAllReportsNeedsTheRightProduct() {
		playOneRightAnswer();
		Activity hub = reportHub();
		Activity setup = setup(hub);
		ListItemView clear = (ListItemView) row(list(setup), 15);
		String question = clear.getDetailUI().getText().toString();
		// Strips the fixed words from the question and splits on the multiplication sign to get
		// both factors. For example, a question ending in 6 * 7 = gives 6 and 7, and a product of
		// 42.
		String[] factors = question.replace("Answer this question ", "").replace(" = ", "").split(" \\* ");
		int product = Integer.parseInt(factors[0]) * Integer.parseInt(factors[1]);
		EditText answer = (EditText) clear.getAnotherLayout().getChildAt(0);
		Button delete = (Button) clear.getAccessoryView();
		answer.setText("");
		answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Delete stays hidden for an empty answer and for a wrong one, and appears only when IME
		// Done follows the exact product.
		assertEquals(View.INVISIBLE, delete.getVisibility());
		answer.setText(Integer.toString(product + 1));
		answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.INVISIBLE, delete.getVisibility());
		answer.setText(Integer.toString(product));
		answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Deleting clears the counters and every log.
		assertEquals(0, GameHistory.getInstance().getTotalAskCount());
		assertTrue(GameHistory.getInstance().getRecentLogs(10).isEmpty());
		// A fresh hub is opened from the menu, and its Overall row is blank again.
		ReportView overall = (ReportView) row(list(reportHub()), 3);
		assertEquals("", overall.getReport1().getText());
	}

	@Test
	public void pausingAReportScreenStopsSoundAndResumingRestoresVolume() {
		Activity hub = reportHub();
		tapRow(list(hub), 3);
		next(hub, MyReportActivity.class);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		GameConfig.playSound("cat");
		GameConfig.playSound("hat");
		// One-minute clips keep the first sound playing, so the second waits in the queue, which
		// therefore holds 1.
		assertEquals(1, SoundPlayer.getInstance().getQueueSize());
		lastController.pause();
		// Pausing the screen sets the player's volume to 0 and drops the playing clip. Resuming
		// sets the volume back to 1.
		assertEquals(0f, SoundPlayer.getInstance().volume, 0f);
		assertNull(playingSound());
		lastController.resume();
		assertEquals(1f, SoundPlayer.getInstance().volume, 0f);
	}

	@Test
	public void settingsHistoryAndWordRotationSurviveARestart() throws Exception {
		DiffConfig.getInstance().setRespellWholeWord(true);
		// Saved so that the restart below reads the setting from the file.
		DiffConfig.getInstance().save();
		String word = playOneRightAnswer();
		String category = game.wordDetails.get(word)[4];
		// Copies the word list stored under WORD1, index 1 and the word's category before the
		// restart. Afterwards the list must be equal and must still leave out the word just asked.
		java.util.ArrayList<String> rotation = new java.util.ArrayList<>(BuildGameView.easyWordMap.get("WORD1").get(1).get(category));
		// Destroying the activity and calling launch again clears the singletons and relaunches,
		// as a restart would.
		controller.pause().stop().destroy();
		launch();
		assertTrue(DiffConfig.getInstance().getRespellWholeWord());
		assertEquals(rotation, BuildGameView.easyWordMap.get("WORD1").get(1).get(category));
		assertFalse(rotation.contains(word));
		ReportView overall = (ReportView) row(list(reportHub()), 3);
		assertEquals("Asked : 1 times", overall.getReport1().getText());
	}
}
