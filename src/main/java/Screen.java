import javax.microedition.lcdui.Graphics;

/**
 * A screen the frame loop runs: update() when it becomes current, then tick and paint once a frame.
 */
public interface Screen {
	void update();

	/**
	 * frameTime is the frame length in milliseconds; startTime is when the frame began.
	 */
	void tick(int frameTime, long startTime);

	void paint(Graphics g, boolean force);
}
