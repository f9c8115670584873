import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message on its own thread. State: 0 idle, 1 sending, 2 sent, 3 failed.
 */
public class Message implements Runnable {
	private int type = 1;
	private String number = null;
	private String content = null;
	private boolean sending = false;
	private int state = 0;

	/** 1: a text message, the only kind sent. */
	public void setType(int type) {
		this.type = type;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public synchronized void setSending(boolean sending) {
		this.sending = sending;
		notifyAll();
	}

	public int getState() {
		return state;
	}

	public void run() {
		try {
			synchronized (this) {
				// The loop guards against wakeups that come before sending is set; notifyAll in
				// setSending releases it.
				while (!sending) {
					wait();
				}
			}
		} catch (InterruptedException e) {
			return;
		}
		state = 1;
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(content);
			connection.send(message);
			state = 2;
		} catch (Exception e) {
			System.out.println("send sms ERROR " + e);
			state = 3;
		} finally {
			// The connection is closed whether or not the send failed, and a failing close is
			// ignored, so state stays as set.
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
