/*
 * Drives the launched app through the menu and the game the way a user would, using AppTestBase's
 * taps, drags and pumps. Each test checks labels, visibility, counters and saved history. Every
 * test starts from a fresh launch. Tests that change settings do so through DiffConfig before
 * starting a level, so that the level begins with those settings.
 */
package my.android.app.mybuildwordlite.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import my.android.app.mybuildwordlite.store.DiffConfig;
import my.android.app.mybuildwordlite.store.GameHistory;
import my.android.ui.view.ButtonView;
import my.android.util.GameConfig;

/** The menu and the game, through the launcher. */
public class MenuAndGameTest extends AppTestBase {

	@Test
	public void startShowsTheMenu() {
		assertEquals("Tap MACARON to choose level ", menu.hintLabel.getText());
		assertEquals(5, menu.levelButtons.size());
		for (ButtonView button : menu.levelButtons) {
			// The buttons fade in, so each one is awaited until it is fully opaque, not just
			// visible.
			waitUntil("fade-in", () -> button.getAlpha() == 1f, 2000);
			assertTrue(shown(button));
		}
		assertTrue(shown(menu.report));
		assertTrue(shown(menu.buyButton));
		// The start button stays disabled until a level is chosen.
		assertFalse(menu.startButton.isEnabled());
	}

	@Test
	public void choosingALevelSetsTheHintAndEnablesTheMonster() {
		// Index 2 is level 3. While that level is chosen its button is disabled, and the start
		// button becomes enabled.
		tap(menu.levelButtons.get(2));
		assertEquals("Level 3:  Bossy R's ", menu.hintLabel.getText());
		assertTrue(menu.startButton.isEnabled());
		assertFalse(menu.levelButtons.get(2).isEnabled());
	}

	@Test
	public void startingShowsAPageOfTiles() {
		startLevel(1);
		assertTrue(shown(game));
		assertTrue(game.levelLabel.getText().startsWith("Level 1: "));
		assertTrue(shown(game.pageIndicator));
		String[] parts = answer();
		assertTrue(shown(tile(true, parts[0])));
		assertTrue(shown(tile(false, parts[1])));
		// The first-part tile shows that part as its current text as well as its normal text.
		assertEquals(parts[0], tile(true, parts[0]).getText());
	}

	@Test
	public void aRightWordIsRecordedAndTheNextPageFollows() {
		startLevel(1);
		// the fill sound is still playing when the second tile lands; a stopped player can't start
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Only this player gets the one-minute clip, because the provider is read when a player is
		// created. The provider goes back to 10 ms straight after for every other sound.
		game.fillSoundPlayer = GameConfig.createSoundPlayer("fill_sound");
		// With ASSERT, a call in an invalid state throws, so starting a stopped player fails this
		// test.
		shadowOf(game.fillSoundPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
		answer(true);
		waitForPage(1);
		GameHistory history = GameHistory.getInstance();
		assertEquals(1, history.getTotalAskCount());
		assertEquals(1, history.getTotalCorrectCount());
		// One right answer adds one to the history's asked and correct totals and one to the
		// game's own counter.
		assertEquals(1, game.correctCount);
	}

	@Test
	public void fewerSecondPartFoilsKeepTheRightFirstPartOnThePage() {
		// Emptying every foil list leaves only the right tile in each row, so choiceCount is 1.
		// Three pages must still be dealt and answered in order, with the right first part in that
		// single slot.
		game.foilMap.replaceAll((part, foils) -> new String[0]);
		startLevel(1);
		for (int page = 0; page < 3; page++) {
			waitForPage(page);
			assertEquals(1, game.choiceCount);
			answer(true);
		}
		waitForPage(3);
		assertEquals(3, game.correctCount);
	}

	@Test
	public void aWrongHalfIsClearedForTheSecondTry() {
		startLevel(2);
		String[] parts = answer();
		// answer(false) drops a wrong first part and the right second part. With the default
		// second try, the page stays at 0, the first slot is emptied and the second slot keeps its
		// part.
		answer(false);
		waitUntil("second try", () -> game.inputEnabled, 5000);
		assertEquals(0, game.pageIndex);
		assertEquals("", game.firstAnswerSlot.getText());
		assertEquals(parts[1], game.secondAnswerSlot.getText());
		// the second try builds the word
		drag(tile(true, parts[0]));
		waitForPage(1);
		// A word built on the second try still counts as correct.
		assertEquals(1, GameHistory.getInstance().getTotalCorrectCount());
	}

	@Test
	public void respellingClearsBothHalves() {
		DiffConfig.getInstance().setRespellWholeWord(true);
		startLevel(3);
		// With respelling on, the same wrong answer clears the second slot too, although that half
		// was right.
		answer(false);
		waitUntil("second try", () -> game.inputEnabled, 5000);
		assertEquals(0, game.pageIndex);
		assertEquals("", game.firstAnswerSlot.getText());
		assertEquals("", game.secondAnswerSlot.getText());
	}

	@Test
	public void withoutASecondTryAWrongWordMovesOn() {
		DiffConfig.getInstance().setSecondTryOn(false);
		startLevel(4);
		// With no second try, the wrong word is recorded as asked but not correct, and the next
		// page follows.
		answer(false);
		waitForPage(1);
		assertEquals(1, GameHistory.getInstance().getTotalAskCount());
		assertEquals(0, GameHistory.getInstance().getTotalCorrectCount());
	}

	@Test
	public void theRepeatButtonAndAFilledSlotPlayAgain() {
		startLevel(1);
		// Waits out the page's opening prompt first, so the sound found after the tap belongs to
		// the repeat.
		waitUntil("quiet", () -> playingSound() == null, 5000);
		touch(game.repeatButton, MotionEvent.ACTION_DOWN, 1, 1);
		touch(game.repeatButton, MotionEvent.ACTION_UP, 1, 1);
		assertNotNull(playingSound());
		// The prompt played once when the page came up, so one repeat makes two.
		assertEquals(2, game.promptCount);
		// a filled answer slot plays its part when tapped
		drag(tile(true, answer()[0]));
		waitUntil("quiet", () -> playingSound() == null, 5000);
		// Only ACTION_DOWN is sent, so the highlight and the sound must already start on the
		// press.
		touch(game, MotionEvent.ACTION_DOWN, game.firstAnswerSlot.getCenter().getX(), game.firstAnswerSlot.getCenter().getY());
		assertTrue(game.firstAnswerSlot.imageView.isHighlighted());
		assertNotNull(playingSound());
	}

	@Test
	public void theLastPageShowsTheResultsAndNextStartsTheNextLevel() {
		// Eight questions with no second tries: page 0 is answered right and pages 1 to 7 wrong,
		// so the result counts exactly one.
		DiffConfig.getInstance().setQuestionCount(8);
		DiffConfig.getInstance().setSecondTryOn(false);
		startLevel(2);
		assertEquals(8, game.pageCount);
		answer(true);
		for (int page = 1; page < 8; page++) {
			waitForPage(page);
			answer(false);
		}
		// The results screen is recognised by the play-again button and is awaited for up to 20 s.
		waitUntil("results", () -> shown(game.playAgainButton), 20000);
		assertEquals("Howie ate\n1 macaron", game.bubbleText.getText());
		assertTrue(shown(game.nextLevelButton));
		assertTrue(shown(game.prevLevelButton));
		// Next moves from level 2 to level 3 and starts again at page 0.
		tap(game.nextLevelButton);
		assertEquals("Level 3:  Bossy R's ", game.levelLabel.getText());
		assertEquals(0, game.pageIndex);
	}

	@Test
	public void backReturnsToTheMenuAndSavesProgress() {
		startLevel(1);
		answer(true);
		waitForPage(1);
		// Back leaves the game at once, but the game view is checked only after a 600 ms pump.
		tap(menu.backButton);
		assertFalse(menu.isInGame());
		pump(600);
		assertFalse(shown(game));
		// Leaving writes a progress log for the easy WORD1 words into GameConfig's base path.
		assertTrue(new File(GameConfig.getBasePath(), "working_easy_WORD1_1000.log").exists());
		// the device's Back key leaves a game the same way
		startLevel(2);
		controller.get().onBackPressed();
		assertFalse(menu.isInGame());
	}

	@Test
	public void buyOpensTheStorePage() {
		tap(menu.buyButton);
		// Robolectric records started intents instead of launching them, so the store link can be
		// read back here.
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=my.android.app.mybuildword", intent.getDataString());
	}
}
