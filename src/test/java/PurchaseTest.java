/*
 * Tests the offers, which send an SMS through Message, and the reg record store that keeps coins.
 * GameScreen's private fields are read and set through GameHost reflection, and reg() reads the
 * first int of records 1 and 2. lockedLevelOffer marks level index 2 as won and presses fire to
 * reach the next offer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PurchaseTest {
	static int smsState(GameScreen game) throws Exception {
		return ((Integer) GameHost.get(game, "smsState")).intValue();
	}

	static int coins(GameScreen game) throws Exception {
		return ((Integer) GameHost.get(game, "coins")).intValue();
	}

	static int[] reg() throws Exception {
		RecordStore store = RecordStore.openRecordStore("reg", false);
		int[] values = new int[2];
		for (int i = 0; i < 2; i++) {
			values[i] = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1))).readInt();
		}
		store.closeRecordStore();
		return values;
	}

	/** Level 3 (index 2) won and fire pressed: the offer for the locked timed level. */
	static GameScreen lockedLevelOffer() throws Exception {
		GameScreen game = PlayTest.play();
		game.level = 2;
		game.result = 1;
		game.markFrame = GameMIDlet.frameCount - 50;
		GameHost.press(GameHost.FIRE);
		return game;
	}

	@Test
	public void theItemOfferSendsFailsAndGoesBackToPlay() throws Exception {
		GameScreen game = GameHost.newGame();
		GameHost.frames(1);
		assertEquals(6, game.state);
		assertEquals(1, ((Integer) GameHost.get(game, "bonusFlag")).intValue());
		// Fire accepts the offer and starts the send, which this test expects to end in state 3.
		GameHost.press(GameHost.FIRE);
		// The sender may fail within the frame of the press, so the send is seen as 1 or already 3.
		assertTrue(smsState(game) != 0);
		// Sleeping lets the sender thread run, while each frame picks up its state.
		for (int i = 0; i < 100 && smsState(game) == 1; i++) {
			Thread.sleep(20);
			GameHost.frames(1);
		}
		assertEquals(3, smsState(game));
		assertFalse(game.pendingWin);
		// The first right soft press goes from the failure back to the offer with smsState reset
		// to 0; the second declines the offer.
		GameHost.press(GameHost.RIGHT_SOFT);
		assertEquals(6, game.state);
		assertEquals(0, smsState(game));
		GameHost.press(GameHost.RIGHT_SOFT);
		assertEquals(2, game.state);
	}

	@Test
	public void aFailureOffersARetryThenEndsTheGameIntoTheScoreTable() throws Exception {
		GameHost.deleteStore("scores");
		GameHost.start().scoreBoard = new ScoreBoard();
		GameScreen game = PlayTest.play();
		PlayTest.waitForRow(game);
		// Filling rows 1 to rows - 3 with types 0, 1 and 2 by column, skipping type -2 cells, and
		// giving the falling row type 3 makes the drop lose.
		for (int i = 0; i < game.board.balls.length - 1; i++) {
			for (int r = 1; r <= game.board.rows - 3; r++) {
				if (game.board.balls[i][r][0] != -2) {
					game.board.balls[i][r][0] = (byte) (i % 3);
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			game.ballRow.balls[i].type = 3;
		}
		game.score = 4321;
		GameHost.frames(1);
		assertEquals(6, game.state);
		GameHost.press(GameHost.RIGHT_SOFT);
		PlayTest.dropRow(game);
		assertEquals(-1, game.result);
		GameHost.frames(45);
		GameHost.press(GameHost.FIRE);
		assertEquals(6, game.state);
		// Fire after the loss brings the retry offer. Declining it and pressing fire ends the
		// game, back at the menu with 4321 top of the table.
		assertEquals(1, ((Integer) GameHost.get(game, "helpStage")).intValue());
		GameHost.press(GameHost.RIGHT_SOFT);
		assertEquals(2, game.state);
		GameHost.press(GameHost.FIRE);
		assertEquals(1, GameMIDlet.activeScreen);
		assertFalse(GameMenu.gameRunning);
		assertEquals(4321, GameHost.midlet.scoreBoard.scores[0]);
	}

	@Test
	public void winningTheThirdLevelOffersTheTimedLevelWhichStaysLocked() throws Exception {
		GameHost.deleteStore("reg");
		GameScreen game = lockedLevelOffer();
		assertEquals(6, game.state);
		GameHost.press(GameHost.RIGHT_SOFT);
		assertEquals(2, game.state);
		GameHost.frames(45);
		GameHost.press(GameHost.FIRE);
		assertEquals(6, game.state);
		assertEquals(2, game.level);
	}

	@Test
	public void regStartsAtTwoCoinsAndIsReadBack() throws Exception {
		GameHost.deleteStore("reg");
		GameScreen game = PlayTest.play();
		assertEquals(2, reg()[0]);
		assertEquals(0, reg()[1]);
		RecordStore store = RecordStore.openRecordStore("reg", false);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new DataOutputStream(baos).writeInt(7);
		// Changing the stored coins to 7 leaves the running game at 2, but the next play reads 7
		// back.
		store.setRecord(1, baos.toByteArray(), 0, 4);
		store.closeRecordStore();
		assertEquals(2, coins(game));
		assertEquals(7, coins(PlayTest.play()));
	}

	@Test
	public void aPaidOfferRaisesCoinsByFourAndSavesThem() throws Exception {
		GameHost.deleteStore("reg");
		GameScreen game = lockedLevelOffer();
		assertEquals(6, game.state);
		// A Message whose getState returns 2, with smsState set to 1, makes the next frame treat
		// the send as done. Coins go from 2 to 6 and reg record 2 becomes 1.
		GameHost.set(game, "sender", new Message() {
			public int getState() {
				return 2;
			}
		});
		GameHost.set(game, "smsState", Integer.valueOf(1));
		GameHost.frames(1);
		assertEquals(2, smsState(game));
		assertEquals(6, coins(game));
		assertEquals(6, reg()[0]);
		assertEquals(1, reg()[1]);
		// Deleting the store lets later tests start again from two coins.
		GameHost.deleteStore("reg");
	}
}
