/*
 * Keeps up to five scores in descending order. It loads them from record 1 of the store when built
 * and writes the whole table back after each insertion. layout turns each score into a display
 * line once, so paint only draws the cached lines, marking the newest entry when currentState is
 * 6.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The high-score table, highest first, kept in the record store "scores" so that it survives a
 * restart.
 */
public class ScoreBoard {
	int[] scores = new int[5];
	int count = 0;
	boolean nameInputActive = false;
	int currentState = 0;
	int newEntry = -1;
	/** The title and the table's lines, read from dialog.t when the table changes, not each frame. */
	private String title = StringTable.getString(2);
	private String[] lines = new String[scores.length];

	public ScoreBoard() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("scores", true);
			// An empty store leaves count at 0; the record holds count followed by that many ints.
			if (store.getNumRecords() > 0) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				count = dis.readInt();
				for (int i = 0; i < count; i++) {
					scores[i] = dis.readInt();
				}
			}
		} catch (Exception e) {
			System.out.println("load scores ERROR " + e);
		} finally {
			close(store);
		}
		layout();
	}

	private void layout() {
		for (int i = 0; i < count; i++) {
			lines[i] = StringTable.getString(7, new String[] {String.valueOf(i + 1), String.valueOf(scores[i])});
		}
	}

	private void close(RecordStore store) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	public boolean qualifiesForScore(int score) {
		// With fewer than five entries any score qualifies, and scores[count - 1] is not read. A
		// full table only takes a score strictly above its lowest, so a tie with last place is
		// turned away.
		return count < scores.length || score > scores[count - 1];
	}

	/** Inserts the score in order; the table keeps no names. */
	public void addScore(int score, String name) {
		if (!qualifiesForScore(score)) {
			return;
		}
		// Starts at the first free slot, or at the last slot when full so the lowest score is
		// overwritten, then shifts lower scores down. Example: 500 400 300 200 100 plus 250 starts
		// at i 4, moves 200 over 100 and places 250 at index 3.
		int i = Math.min(count, scores.length - 1);
		for (; i > 0 && scores[i - 1] < score; i--) {
			scores[i] = scores[i - 1];
		}
		scores[i] = score;
		newEntry = i;
		count = Math.min(count + 1, scores.length);
		layout();
		RecordStore store = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(count);
			for (int k = 0; k < count; k++) {
				dos.writeInt(scores[k]);
			}
			byte[] data = baos.toByteArray();
			store = RecordStore.openRecordStore("scores", true);
			// The first save adds record 1; later saves overwrite it.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
			System.out.println("save scores ERROR " + e);
		} finally {
			close(store);
		}
	}

	/** State 6 shows the table with the newest entry marked. */
	public void setCurrentState(int state) {
		currentState = state;
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		g.setColor(0x444f5a);
		g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		g.setColor(0xffffff);
		g.setFont(MenuPanel.titleFont);
		g.drawString(title, GameMIDlet.screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);
		g.setFont(MenuPanel.textFont);
		int lineHeight = MenuPanel.textFont.getHeight() + 6;
		for (int i = 0; i < count; i++) {
			g.setColor(currentState == 6 && i == newEntry ? 0xffff00 : 0xffffff);
			g.drawString(lines[i], 30, 60 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}
}
