import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once per test run the way the host does (MicroEmulator's Headless), then
 * stops its frame loop so that the tests run the frames themselves, pressing keys on the canvas.
 */
class GameHost {
	/**
	 * The soft-key codes are the ones the canvas checks; the others rely on the emulator mapping
	 * them to game actions.
	 */
	static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static GameMIDlet midlet = null;

	/**
	 * Synchronized and cached, so every test shares one MIDlet.
	 */
	static synchronized GameMIDlet start() throws Exception {
		if (midlet == null) {
			// The system class loader is meant to make the MIDlet's statics the same ones the
			// tests read.
			Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
			// Waits up to 200 × 50 ms = 10 s for the MIDlet, then as long again for two frames so
			// that startApp has finished.
			for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet); i++) {
				Thread.sleep(50);
			}
			GameMIDlet m = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
			for (int i = 0; i < 200 && (m.canvas == null || GameMIDlet.frameCount < 2); i++) {
				Thread.sleep(50);
			}
			// Pausing ends the frame loop; the 300 ms let its last frame finish, so after this
			// only the tests run frames.
			m.pauseApp();
			Thread.sleep(300);
			midlet = m;
		}
		return midlet;
	}

	/** Runs frames; the headless host paints nothing, so each frame is painted off screen here. */
	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			midlet.canvas.frame(System.currentTimeMillis());
			paint();
		}
	}

	/** A key pressed and released between two frames, then one frame. */
	static void press(int keyCode) {
		midlet.canvas.keyPressed(keyCode);
		// Released before the frame, so the key counts as pressed for exactly one frame and never
		// as held.
		midlet.canvas.keyReleased(keyCode);
		frames(1);
	}

	/** Runs frames until the game is in the given state, at most max of them. */
	static boolean untilState(int state, int max) {
		// Stops after max frames; the caller checks the returned flag.
		for (int i = 0; i < max && midlet.game.state != state; i++) {
			frames(1);
		}
		return midlet.game.state == state;
	}

	/** Paints the current screen and the command bar off screen, as the canvas does. */
	static void paint() {
		midlet.canvas.paint(Image.createImage(GameMIDlet.screenWidth, GameMIDlet.screenHeight).getGraphics());
	}

	/** From wherever the game is: back to the menu, then New game, on to play on level 1. */
	static GameScreen newGame() throws Exception {
		start();
		GameMIDlet.clearKeys();
		midlet.returnToMenu();
		// Whether Continue is shown changes the rows, so the cursor moves until New game is
		// selected.
		while (GameMenu.visibleItems[midlet.menu.selected] != GameMenu.ITEM_NEW_GAME) {
			press(DOWN);
		}
		press(FIRE);
		GameScreen game = midlet.game;
		// Two fire presses take the game on from states 1 and 4 into play.
		untilState(1, 200);
		press(FIRE);
		untilState(4, 10);
		press(FIRE);
		return game;
	}

	/**
	 * Finds only fields declared by the target's own class, not inherited ones.
	 */
	static Object get(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/**
	 * Deleting a store that does not exist throws; that is ignored so tests can start without one.
	 */
	static void deleteStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}
}
