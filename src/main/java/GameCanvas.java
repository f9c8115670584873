import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen canvas. Its thread runs the frame loop: read the keys, tick the current
 * screen, paint it and the command bar, let the game check for an exit.
 */
public class GameCanvas extends Canvas implements Runnable {
	/**
	 * Target milliseconds per frame; tick always receives this value, not the time measured.
	 */
	static final int FRAME_TIME = 60;
	/** Per key: 1 while held, 2 once pressed since the last frame. */
	static int[] keyEvents = new int[7];
	GameMIDlet midlet = null;
	private Thread thread = null;

	public GameCanvas(GameMIDlet midlet) {
		this.midlet = midlet;
	}

	void start() {
		thread = new Thread(this);
		thread.start();
	}

	void stop() {
		thread = null;
	}

	public void run() {
		Thread self = Thread.currentThread();
		// stop() only nulls the field, so the loop ends after the frame in progress, and a later
		// start() makes a thread the old one no longer matches.
		while (thread == self) {
			long start = System.currentTimeMillis();
			frame(start);
			long wait = FRAME_TIME - (System.currentTimeMillis() - start);
			try {
				// A slow frame gets no catch-up, and the sleep is never below 1 ms.
				Thread.sleep(Math.max(1L, wait));
			} catch (InterruptedException e) {
			}
		}
	}

	void frame(long start) {
		// A press since the last frame restarts the count at 1 even while held, a held key counts
		// up, and any other key is 0.
		for (int i = 0; i < keyEvents.length; i++) {
			if ((keyEvents[i] & 2) != 0) {
				GameMIDlet.keyStates[i] = 1;
			} else if ((keyEvents[i] & 1) != 0) {
				GameMIDlet.keyStates[i]++;
			} else {
				GameMIDlet.keyStates[i] = 0;
			}
			// The pressed bit is seen by one frame only; the held bit stays.
			keyEvents[i] &= 1;
		}
		midlet.current().tick(FRAME_TIME, start);
		repaint();
		serviceRepaints();
		if (midlet.game != null) {
			midlet.game.checkExit();
		}
		GameMIDlet.frameCount++;
	}

	protected void paint(Graphics g) {
		midlet.current().paint(g, false);
		midlet.commandBar.paint(g);
	}

	private int keyIndex(int keyCode) {
		// The soft-key codes are checked before any game action is asked for.
		if (keyCode == -6) {
			return 5;
		}
		if (keyCode == -7) {
			return 6;
		}
		// Any code without a listed game action, or one getGameAction rejects, gives -1.
		try {
			switch (getGameAction(keyCode)) {
				case LEFT:
					return 0;
				case UP:
					return 1;
				case RIGHT:
					return 2;
				case DOWN:
					return 3;
				case FIRE:
					return 4;
				default:
					return -1;
			}
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}

	protected void keyPressed(int keyCode) {
		int i = keyIndex(keyCode);
		if (i >= 0) {
			// Held and pressed, so a tap released before the next frame still counts once.
			keyEvents[i] = 3;
		}
	}

	protected void keyReleased(int keyCode) {
		int i = keyIndex(keyCode);
		if (i >= 0) {
			// Clears only the held bit; a press no frame has seen yet survives.
			keyEvents[i] &= 2;
		}
	}
}
