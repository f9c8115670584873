/*
 * Plays level flows end to end by running frames and pressing keys: bursting, winning into the
 * next level, the timed level's bonus, special-ball tips and the ending. play starts a new game
 * and declines the item offer shown in state 6. waitForRow waits for a falling row, and dropRow
 * holds down until it lands.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest {
	/** Holds the down key until the falling row is placed and the board has settled. */
	static void dropRow(GameScreen game) {
		waitForRow(game);
		// Only keyPressed is sent here, so the key stays held across frames until keyReleased
		// below.
		GameHost.midlet.canvas.keyPressed(GameHost.DOWN);
		// The loop also stops on a nonzero result, so a level ending mid-drop does not run all 300
		// frames.
		for (int i = 0; i < 300 && !game.ballRow.allPlaced && game.result == 0; i++) {
			GameHost.frames(1);
		}
		GameHost.midlet.canvas.keyReleased(GameHost.DOWN);
		GameHost.frames(1);
	}

	/** Runs frames until the board has dropped in and a row is falling. */
	static void waitForRow(GameScreen game) {
		for (int i = 0; i < 100 && (game.ballRow.allPlaced || !game.board.settled); i++) {
			GameHost.frames(1);
		}
	}

	/** New game, with the item offer of level 1 declined. */
	static GameScreen play() throws Exception {
		GameScreen game = GameHost.newGame();
		GameHost.frames(1);
		assertEquals(6, game.state);
		GameHost.press(GameHost.RIGHT_SOFT);
		assertEquals(2, game.state);
		return game;
	}

	@Test
	public void rowsFallAndFourTouchingBallsBurstForPoints() throws Exception {
		GameScreen game = play();
		int before = game.board.countBalls();
		int[][] group = {{0, 1}, {2, 1}, {1, 2}, {3, 2}};
		for (int i = 0; i < group.length; i++) {
			// Four type 0 balls are placed in the touching pattern of the burst rule; the dropped
			// row may add at most three balls.
			game.board.balls[group[i][0]][group[i][1]][0] = 0;
			game.board.setState(group[i][0], group[i][1], (byte) 0);
		}
		dropRow(game);
		GameHost.frames(2);
		assertTrue(game.score >= 4 * game.baseScore);
		assertTrue(game.board.countBalls() <= before + 3);
		assertFalse(game.board.isBall(0, 1));
	}

	@Test
	public void theTargetWinsAndFireStartsTheNextLevel() throws Exception {
		GameScreen game = play();
		game.board.score = game.targetScores[0];
		dropRow(game);
		assertEquals(1, game.result);
		GameHost.frames(45);
		GameHost.press(GameHost.FIRE);
		assertEquals(1, game.level);
		assertTrue(GameHost.untilState(4, 100));
	}

	@Test
	public void theTimedLevelDealsItsLayoutAndPaysABonusAtTimeUp() throws Exception {
		GameScreen game = play();
		// addLevel(1), called by reflection after setting level index 2, moves on to the timed
		// level, whose preset layout is dealt.
		game.level = 2;
		Method addLevel = GameScreen.class.getDeclaredMethod("addLevel", int.class);
		addLevel.setAccessible(true);
		addLevel.invoke(game, new Object[] {Integer.valueOf(1)});
		assertTrue(GameHost.untilState(4, 100));
		assertEquals(game.board.presetLayouts[0].length, game.board.countBalls());
		GameHost.press(GameHost.FIRE);
		assertEquals(5, game.state);
		assertEquals(4, game.tipIndex);
		GameHost.press(GameHost.FIRE);
		assertEquals(2, game.state);
		GameHost.frames(3);
		assertTrue(game.timeLeft < game.TIME_LIMIT);
		// With timeLeft at 1 the time runs out during the drop, so the level is lost with a bonus
		// of at least 10000.
		game.timeLeft = 1;
		dropRow(game);
		assertEquals(-1, game.result);
		assertTrue(game.bonus >= 10000);
		assertTrue(game.score >= game.bonus);
	}

	@Test
	public void aSpecialBallShowsItsTipOnceAndANineTakesAColourWhenItLands() throws Exception {
		GameScreen game = play();
		waitForRow(game);
		for (int i = 0; i < 3; i++) {
			game.ballRow.balls[i].type = 9;
		}
		assertTrue(GameHost.untilState(5, 200));
		assertEquals(2, game.tipIndex);
		GameHost.press(GameHost.FIRE);
		assertEquals(2, game.state);
		dropRow(game);
		for (int i = 0; i < game.board.balls.length; i++) {
			for (int r = 0; r < game.board.rows; r++) {
				if (game.board.isBall(i, r)) {
					assertTrue(game.board.balls[i][r][0] < game.colorCount[0]);
				}
			}
		}
	}

	@Test
	public void winningTheLastLevelShowsTheEnding() throws Exception {
		GameScreen game = play();
		game.level = 15;
		game.result = 1;
		// Putting markFrame 50 frames in the past plays the part that frames(45) after a result
		// plays in other tests, before fire is pressed.
		game.markFrame = GameMIDlet.frameCount - 50;
		GameHost.press(GameHost.FIRE);
		assertEquals(3, game.state);
		GameHost.frames(40);
		// The end text's white outline is the only near-white drawn in its panel.
		Image shot = Image.createImage(GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		GameHost.midlet.canvas.paint(shot.getGraphics());
		// A 156 by 75 pixel area at (10, 120) is read. Any pixel whose red, green and blue bytes
		// each have their top three bits set counts as near-white.
		int[] panel = new int[156 * 75];
		shot.getRGB(panel, 0, 156, 10, 120, 156, 75);
		int white = 0;
		for (int i = 0; i < panel.length; i++) {
			if ((panel[i] & 0xe0e0e0) == 0xe0e0e0) {
				white++;
			}
		}
		assertTrue(white > 20);
		GameHost.press(GameHost.FIRE);
		assertEquals(1, GameMIDlet.activeScreen);
	}
}
