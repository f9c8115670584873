import javax.microedition.lcdui.Graphics;

/**
 * The soft-key labels, read from dialog.t, the frame of the result animation, and the box drawn
 * behind the tip and dialog texts.
 */
public class UiHelper {
	/**
	 * Read once, when the class is first used, and not read again later.
	 */
	static String backLabel = StringTable.getString(3);
	static String confirmLabel = StringTable.getString(4);
	static String cancelLabel = StringTable.getString(5);
	static String returnLabel = StringTable.getString(6);
	static int animFrame = 0;

	static void drawPanel(Graphics g, int x, int y, int width, int height) {
		g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		g.setColor(0x444f5a);
		g.fillRect(x, y, width, height);
		g.setColor(0xffffff);
		// drawRect covers width + 1 pixels, so the outline is one smaller to lie on the filled
		// area's edge.
		g.drawRect(x, y, width - 1, height - 1);
	}
}
