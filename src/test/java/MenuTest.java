/*
 * Drives the running MIDlet through the canvas key handlers to check the menu. It covers leaving a
 * game and resuming it unchanged, opening and leaving the score table, ScoreBoard ordering and
 * persistence, and filling StringTable patterns.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
	@Test
	public void theRightSoftKeyLeavesForTheMenuAndContinueResumes() throws Exception {
		GameScreen game = PlayTest.play();
		PlayTest.waitForRow(game);
		game.score = 1234;
		GameHost.press(GameHost.RIGHT_SOFT);
		assertEquals(1, GameMIDlet.activeScreen);
		// With a game running the menu has three rows and Continue selected first, so fire resumes
		// the same game object in state 2 with its score kept.
		assertEquals(3, GameHost.midlet.menu.rows);
		assertEquals(GameMenu.ITEM_CONTINUE, GameMenu.visibleItems[0]);
		GameHost.press(GameHost.FIRE);
		assertEquals(2, GameMIDlet.activeScreen);
		assertSame(game, GameHost.midlet.game);
		assertEquals(2, game.state);
		assertEquals(1234, game.score);
	}

	@Test
	public void highScoresShowsTheTableAndTheRightSoftKeyGoesBack() throws Exception {
		GameMIDlet midlet = GameHost.start();
		// Clearing gameRunning before returnToMenu leaves two rows, so one down press selects High
		// scores.
		GameMenu.gameRunning = false;
		midlet.returnToMenu();
		assertEquals(2, midlet.menu.rows);
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.FIRE);
		assertTrue(midlet.menu.showScores);
		GameHost.frames(1);
		GameHost.press(GameHost.RIGHT_SOFT);
		assertFalse(midlet.menu.showScores);
		assertEquals(GameMenu.ITEM_NEW_GAME, GameMenu.visibleItems[0]);
	}

	@Test
	public void theScoreTableKeepsTheHighestFirstAndSurvivesARestart() throws Exception {
		GameHost.start();
		GameHost.deleteStore("scores");
		ScoreBoard board = new ScoreBoard();
		int[] scores = {300, 100, 500, 200, 400};
		for (int i = 0; i < scores.length; i++) {
			assertTrue(board.qualifiesForScore(scores[i]));
			board.addScore(scores[i], "");
		}
		assertFalse(board.qualifiesForScore(100));
		// 50 is below the full table's lowest and is dropped; 250 goes in at index 3, pushing 100
		// out.
		board.addScore(50, "");
		board.addScore(250, "");
		assertArrayEquals(new int[] {500, 400, 300, 250, 200}, board.scores);
		assertEquals(3, board.newEntry);
		// A fresh ScoreBoard reads the same five scores back from the record store.
		ScoreBoard restarted = new ScoreBoard();
		assertEquals(5, restarted.count);
		assertArrayEquals(board.scores, restarted.scores);
	}

	@Test
	public void dialogStringsComeWholeAndFilled() throws Exception {
		GameHost.start();
		assertEquals("\u7ee7\u7eed\u6e38\u620f", StringTable.getString(0));
		assertEquals("\u7b2c%0U\u540d  %1U\u5206", StringTable.getString(7));
		assertEquals("\u7b2c2\u540d  500\u5206", StringTable.getString(7, new String[] {"2", "500"}));
	}
}
