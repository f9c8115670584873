/*
 * Checks PuzzleBoard and GameScreen rules directly on an emptied board, without running frames:
 * which groups burst, how balls fall, how special types act, and what checkResult returns. put
 * places a ball of a type at a cell with state 0. pending counts burst slots whose first entry is
 * non-negative.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

public class BoardRulesTest {
	GameScreen game;
	PuzzleBoard board;

	@Before
	public void emptyBoard() throws Exception {
		game = new GameScreen(GameHost.start());
		board = new PuzzleBoard(game);
		board.init();
		for (int i = 0; i < board.balls.length; i++) {
			for (int r = 0; r < board.rows; r++) {
				if (board.isBall(i, r)) {
					// Every ball cell gets type -1, so countBalls afterwards counts only what a
					// test puts.
					board.balls[i][r][0] = -1;
				}
			}
		}
	}

	void put(int col, int row, int type) {
		board.balls[col][row][0] = (byte) type;
		board.setState(col, row, (byte) 0);
	}

	int pending() {
		int n = 0;
		for (int i = 0; i < board.bursts.length; i++) {
			if (board.bursts[i][0] >= 0) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void fourTouchingBallsOfOneColourBurstThreeDoNot() {
		put(0, 1, 2);
		put(2, 1, 2);
		put(1, 2, 2);
		put(4, 1, 3);
		// Three touching type 2 balls and a lone type 3 give no burst. The fourth at (3, 2) joins
		// the group, which leaves only the type 3 ball, a score of 4 and four pending bursts.
		board.match();
		assertFalse(board.removeBalls());
		assertEquals(4, board.countBalls());
		put(3, 2, 2);
		board.match();
		assertTrue(board.removeBalls());
		assertEquals(1, board.countBalls());
		assertEquals(4, board.getScore());
		assertEquals(4, pending());
	}

	@Test
	public void turnDownLetsBallsFallUntilNothingMoves() {
		put(2, 5, 1);
		put(2, 9, 4);
		int moves = 0;
		// turnDown returns false while something still moved. Three such steps are expected,
		// ending with the two balls on row 1 in columns 0 and 2.
		while (!board.turnDown()) {
			moves++;
		}
		assertEquals(3, moves);
		assertTrue(board.isBall(0, 1));
		assertTrue(board.isBall(2, 1));
		assertEquals(2, board.countBalls());
	}

	@Test
	public void aLandedSpecialEightBurstsEveryBomb() {
		put(0, 1, 6);
		put(10, 3, 6);
		put(4, 1, 1);
		put(6, 1, 8);
		// Selecting the type 8 ball as if it had landed is expected to burst both type 6 balls and
		// itself, leaving only the type 1.
		board.setSelection(6, 1);
		board.match();
		board.removeBalls();
		assertEquals(1, board.countBalls());
		assertTrue(board.isBall(4, 1));
	}

	@Test
	public void aSinkingTenBurstsWhatItPassesRowByRow() {
		for (int r = 1; r <= 4; r++) {
			// put(5, 4, 10) replaces the row-4 ball, leaving three type 0 balls in the ten's path
			// across three moves.
			put(r % 2 == 1 ? 6 : 5, r, 0);
		}
		put(5, 4, 10);
		board.setShiningPos(5, 4);
		int rows = 0;
		while (board.moveShining()) {
			rows++;
		}
		assertEquals(3, rows);
		assertEquals(0, board.countBalls());
		assertTrue(pending() >= 4);
	}

	@Test
	public void aSinkingTenAtTheEdgeStaysOnTheBoard() {
		// Each of the 32 rounds expects the first move from either edge column to go inward to row
		// 2, and the board to be empty again afterwards.
		for (int n = 0; n < 32; n++) {
			put(0, 3, 10);
			put(14, 3, 10);
			board.setShiningPos(0, 3);
			board.setShiningPos(14, 3);
			assertTrue(board.moveShining());
			assertTrue(board.isBall(1, 2));
			assertTrue(board.isBall(13, 2));
			while (board.moveShining()) {
			}
		}
		assertEquals(0, board.countBalls());
	}

	@Test
	public void aFallingBallSticksWhereItsRollWouldHitABall() {
		BallRow row = new BallRow(game, board);
		Ball b = row.balls[0];
		b.moving = false;
		put(14, 1, 0);
		board.balls[13][2][0] = 0x64;
		b.col = 14;
		b.posY = (short) row.positionOf(1);
		row.aimBall(b);
		assertEquals(Ball.KIND_WAIT, b.nextKind);
		put(5, 4, 1);
		put(7, 2, 0);
		b.col = 6;
		b.posY = (short) row.positionOf(2);
		row.aimBall(b);
		assertEquals(Ball.KIND_WAIT, b.nextKind);
		assertTrue(board.isBall(7, 2));
	}

	int checkResult() throws Exception {
		Method m = GameScreen.class.getDeclaredMethod("checkResult");
		m.setAccessible(true);
		return ((Integer) m.invoke(game)).intValue();
	}

	@Test
	public void aLevelIsWonOnItsTargetAndLostWhenTheStackReachesTheTop() throws Exception {
		game.board = board;
		game.ballRow = new BallRow(game, board);
		game.ballRow.allPlaced = true;
		assertEquals(0, checkResult());
		// Reaching targetScores[0] wins. One ball on row rows - 3 does not lose, but two do.
		board.score = game.targetScores[0];
		assertEquals(1, checkResult());
		board.score = 0;
		put(6, board.rows - 3, 1);
		assertEquals(0, checkResult());
		put(8, board.rows - 3, 2);
		assertEquals(-1, checkResult());
	}

	@Test
	public void theTimedLevelPaysABonusForAClearBoardOrByWhatIsLeft() throws Exception {
		game.level = 3;
		game.board = board;
		game.ballRow = new BallRow(game, board);
		game.ballRow.allPlaced = true;
		// On level index 3, an empty board wins with 100000 points. When time runs out, the bonus
		// is 30000 with seven balls left and 10000 with thirteen.
		assertEquals(1, checkResult());
		assertEquals(100000, game.score);
		game.score = 0;
		for (int i = 0; i < 14; i += 2) {
			put(i, 1, 0);
		}
		assertEquals(0, checkResult());
		game.timeLeft = 0;
		assertEquals(-1, checkResult());
		assertEquals(30000, game.bonus);
		for (int i = 1; i < 13; i += 2) {
			put(i, 2, 1);
		}
		assertEquals(-1, checkResult());
		assertEquals(10000, game.bonus);
	}
}
