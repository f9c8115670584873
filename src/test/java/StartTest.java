/*
 * Drives the game through GameHost to check that starting shows the menu and how key states track
 * held, released, brief and cleared presses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
	@Test
	public void theHostStartsTheMenu() throws Exception {
		GameMIDlet midlet = GameHost.start();
		GameMIDlet.clearKeys();
		midlet.returnToMenu();
		assertEquals(1, GameMIDlet.activeScreen);
		assertSame(midlet.menu, midlet.current());
		assertEquals(176, GameMIDlet.screenWidth);
		GameHost.paint();
	}

	@Test
	public void keysCountFramesAndABriefPressIsSeenOnce() throws Exception {
		GameMIDlet midlet = GameHost.start();
		midlet.returnToMenu();
		midlet.canvas.keyPressed(GameHost.LEFT_SOFT);
		GameHost.frames(1);
		// A held LEFT_SOFT raises keyStates[5] by one each frame: 1 after one frame, then 1+2=3
		// after two more.
		assertEquals(1, GameMIDlet.keyStates[5]);
		GameHost.frames(2);
		assertEquals(3, GameMIDlet.keyStates[5]);
		midlet.canvas.keyReleased(GameHost.LEFT_SOFT);
		GameHost.frames(1);
		assertEquals(0, GameMIDlet.keyStates[5]);
		// press shows 1 at once, and one more frame drops it to 0.
		GameHost.press(GameHost.LEFT);
		assertEquals(1, GameMIDlet.keyStates[0]);
		GameHost.frames(1);
		assertEquals(0, GameMIDlet.keyStates[0]);
		midlet.canvas.keyPressed(GameHost.DOWN);
		// Clearing before any frame runs means this press never reaches keyStates[3].
		GameMIDlet.clearKeys();
		GameHost.frames(1);
		assertEquals(0, GameMIDlet.keyStates[3]);
	}
}
