import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: one full-screen canvas whose frame loop runs the current screen,
 * 1 the main menu or 2 the game.
 */
public class GameMIDlet extends MIDlet {
	static int screenWidth;
	static int screenHeight;
	/** Frames each key has been down: 0 left, 1 up, 2 right, 3 down, 4 fire, 5 left soft key, 6 right soft key. */
	static int[] keyStates = new int[7];
	static int frameCount = 0;
	static Random random = new Random();
	/** Drawn once per start; rotates the colours of the level layouts. */
	static int colorSeed = random.nextInt() >>> 1;
	static int activeScreen = 0;
	CommandBar commandBar = new CommandBar();
	ScoreBoard scoreBoard = null;
	GameMenu menu = null;
	GameScreen game = null;
	GameCanvas canvas = null;
	boolean newGame = false;
	byte unlockedLevel = 0;
	private Player player = null;

	protected void startApp() {
		// startApp runs again after every pause; only the first call builds the canvas and
		// screens, and later ones only restart the frame loop.
		if (canvas == null) {
			canvas = new GameCanvas(this);
			canvas.setFullScreenMode(true);
			// Read after full-screen mode is set, so the sizes cover the whole display.
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
			// Fonts and strings load before the score board and menu, which read them when built;
			// returnToMenu already builds the menu's items.
			MenuPanel.initResources();
			StringTable.load();
			scoreBoard = new ScoreBoard();
			menu = new GameMenu(this);
			returnToMenu();
			Display.getDisplay(this).setCurrent(canvas);
		}
		canvas.start();
	}

	protected void pauseApp() {
		canvas.stop();
	}

	protected void destroyApp(boolean unconditional) {
		canvas.stop();
	}

	/**
	 * Clears pending events as well, so a key pressed before a screen change is not seen by the
	 * next screen.
	 */
	static void clearKeys() {
		for (int i = 0; i < keyStates.length; i++) {
			keyStates[i] = 0;
			GameCanvas.keyEvents[i] = 0;
		}
	}

	Screen current() {
		if (activeScreen == 1) {
			return menu;
		}
		// Any index other than 1 is the game, which stays null until New game is chosen.
		return game;
	}

	void showScreen(int index) {
		activeScreen = index;
		current().update();
	}

	public void returnToMenu() {
		showScreen(1);
	}

	public boolean isNewGame() {
		return newGame;
	}

	public void unlockLevel(byte level) {
		unlockedLevel = level;
	}

	/**
	 * Plays /sound{index}.wav, stopping the sound before; a loopCount of -1 repeats it until the
	 * next sound. Without audio the game goes on silently.
	 */
	public void playSound(int index, int loopCount) {
		try {
			// Only one player exists; the last one is closed before a new one is made.
			if (player != null) {
				player.close();
			}
			player = Manager.createPlayer(getClass().getResourceAsStream("/sound" + index + ".wav"), "audio/x-wav");
			player.setLoopCount(loopCount);
			player.start();
		} catch (Exception e) {
			// On any failure no player is kept, so the next call starts fresh.
			player = null;
		}
	}
}
