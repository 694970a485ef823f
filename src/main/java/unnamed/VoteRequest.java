package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends a vote to the gallery in a thread of its own.
 */
public final class VoteRequest implements Runnable {

	/**
	 * The thread sending the latest vote; ScoreFetcher waits for it.
	 */
	static Thread sending;

	private final String url;

	public VoteRequest(String url) {
		this.url = url;
		sending = new Thread(this);
		sending.start();
	}

	public void run() {
		try {
			HttpConnection connection = (HttpConnection) Connector.open(url);
			connection.getResponseCode();
			connection.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
