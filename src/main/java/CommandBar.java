/*
 * Holds up to two soft-key captions, each an optional icon and text, and draws them on the bottom
 * pixel row. setCommands or clear replaces all four at once, and the canvas paints the bar after
 * the current screen each frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The soft-key labels along the bottom of the screen: left for the left soft key (keyStates[5]),
 * right for the right one (keyStates[6]).
 */
public class CommandBar {
	private String leftLabel = null;
	private Image leftIcon = null;
	private String rightLabel = null;
	private Image rightIcon = null;

	public void clear() {
		setCommands(null, null, null, null);
	}

	public void setCommands(String leftLabel, Image leftIcon, String rightLabel, Image rightIcon) {
		this.leftLabel = leftLabel;
		this.leftIcon = leftIcon;
		this.rightLabel = rightLabel;
		this.rightIcon = rightIcon;
	}

	public void paint(Graphics g) {
		int w = GameMIDlet.screenWidth;
		int bottom = GameMIDlet.screenHeight - 1;
		// The clip is widened to the full screen so that the bar is drawn whatever clip the
		// screen's own paint left set.
		g.setClip(0, 0, w, GameMIDlet.screenHeight);
		g.setFont(MenuPanel.textFont);
		g.setColor(0xffffff);
		int x = 1;
		if (leftIcon != null) {
			g.drawImage(leftIcon, x, bottom, Graphics.BOTTOM | Graphics.LEFT);
			// The text starts one pixel past the icon: a 10-pixel icon at x 1 puts the text at x
			// 12. The right side mirrors this, moving leftwards from w - 1.
			x += leftIcon.getWidth() + 1;
		}
		if (leftLabel != null) {
			g.drawString(leftLabel, x, bottom, Graphics.BOTTOM | Graphics.LEFT);
		}
		x = w - 1;
		if (rightIcon != null) {
			g.drawImage(rightIcon, x, bottom, Graphics.BOTTOM | Graphics.RIGHT);
			x -= rightIcon.getWidth() + 1;
		}
		if (rightLabel != null) {
			g.drawString(rightLabel, x, bottom, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
}
