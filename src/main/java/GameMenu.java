/*
 * Builds the menu rows from the items, listing Continue only while gameRunning is set, and hands
 * them to MenuPanel. Each frame it moves the selection on up and down presses, wrapping at both
 * ends. Fire on High scores switches painting to the score board until the right soft key rebuilds
 * the menu. Fire on either other item starts or resumes the game screen.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The main menu, screen 1: Continue (while a game runs), New game and High scores.
 */
public class GameMenu implements Screen {
	static final int ITEM_CONTINUE = 0;
	static final int ITEM_NEW_GAME = 1;
	static final int ITEM_SCORES = 2;
	static boolean gameRunning = false;
	/** The item shown in each row. */
	static int[] visibleItems = new int[3];
	GameMIDlet midlet = null;
	int rows = 0;
	int selected = 0;
	boolean showScores = false;

	public GameMenu(GameMIDlet midlet) {
		this.midlet = midlet;
	}

	public void update() {
		midlet.commandBar.clear();
		showScores = false;
		rows = 0;
		for (int item = ITEM_CONTINUE; item <= ITEM_SCORES; item++) {
			if (item != ITEM_CONTINUE || gameRunning) {
				visibleItems[rows++] = item;
			}
		}
		MenuPanel.open(rows, null, 0, 1, 0, 40, -1, 150);
		for (int row = 0; row < rows; row++) {
			MenuPanel.addItem(row, null, StringTable.getString(visibleItems[row]), 0);
		}
		selected = 0;
		MenuPanel.setSelected(selected);
	}

	public void tick(int frameTime, long startTime) {
		if (showScores) {
			if (GameMIDlet.keyStates[6] == 1) {
				update();
			}
			return;
		}
		if (GameMIDlet.keyStates[1] == 1) {
			// Adding rows before subtracting keeps the result non-negative: with 3 rows, up from
			// row 0 gives (0 + 3 - 1) % 3 = 2.
			selected = (selected + rows - 1) % rows;
		}
		if (GameMIDlet.keyStates[3] == 1) {
			selected = (selected + 1) % rows;
		}
		MenuPanel.setSelected(selected);
		if (GameMIDlet.keyStates[4] == 1) {
			// Clearing the keys keeps this fire press from being seen again by the screen shown
			// next.
			GameMIDlet.clearKeys();
			int item = visibleItems[selected];
			if (item == ITEM_SCORES) {
				showScores = true;
				midlet.commandBar.setCommands(null, null, UiHelper.backLabel, null);
				return;
			}
			if (item == ITEM_NEW_GAME) {
				midlet.game = new GameScreen(midlet);
			}
			midlet.newGame = item == ITEM_NEW_GAME;
			gameRunning = true;
			midlet.showScreen(2);
		}
	}

	public void paint(Graphics g, boolean force) {
		if (showScores) {
			midlet.scoreBoard.paint(g);
			return;
		}
		g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		g.setColor(0x444f5a);
		g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		MenuPanel.drawItems(g, true, null);
	}
}
