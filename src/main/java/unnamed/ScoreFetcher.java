package unnamed;

import engine.Engine;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Downloads one gallery list in a thread of its own. It then fills the lists the editor draws (ids,
 * states, names and ratings, and the editor's voteEntries, one 60 by 26 grid each), sets the
 * editor's connectionOk, and sets ready last. A list is an int count, then for each design its int
 * id, byte state, UTF name, int total of its votes, int number of votes and 1560 grid bytes.
 */
public final class ScoreFetcher implements Runnable {

	/**
	 * Width in pixels of a star image.
	 */
	private static final int STAR_WIDTH = 11;

	public static volatile boolean ready;
	public static int[] ids = new int[0];
	/**
	 * 1 hides the design's name and rating.
	 */
	public static int[] states = new int[0];
	public static String[] names = new String[0];
	public static String[] ratings = new String[0];

	private final String url;

	public ScoreFetcher(String url) {
		this.url = url;
		ready = false;
		new Thread(this).start();
	}

	public void run() {
		DesignEditor editor = Engine.designEditor;
		try {
			// A vote still being sent is waited for, so that this list counts it.
			if (VoteRequest.sending != null) {
				VoteRequest.sending.join();
			}
			HttpConnection connection = (HttpConnection) Connector.open(url);
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			DataInputStream in = connection.openDataInputStream();
			int count = in.readInt();
			// The lists always hold entry 0, which the editor's VOTE reads also on an empty list.
			int[] newIds = new int[Math.max(count, 1)];
			int[] newStates = new int[newIds.length];
			String[] newNames = new String[newIds.length];
			String[] newRatings = new String[newIds.length];
			Vector grids = new Vector();
			for (int i = 0; i < count; i++) {
				newIds[i] = in.readInt();
				newStates[i] = in.readByte();
				newNames[i] = in.readUTF();
				newRatings[i] = rating(in.readInt(), in.readInt());
				byte[] grid = new byte[1560];
				in.readFully(grid);
				grids.addElement(DesignEditor.bytesToGrid(grid));
			}
			in.close();
			connection.close();
			ids = newIds;
			states = newStates;
			names = newNames;
			ratings = newRatings;
			editor.voteEntries = grids;
			editor.connectionOk = true;
		} catch (Exception e) {
			e.printStackTrace();
			editor.connectionOk = false;
		}
		ready = true;
	}

	/**
	 * The average vote in the form that drawVoteList reads: the whole stars, then, when a part star
	 * is left, a point and that part's width in pixels. Votes of 4 and 3 give "3.5".
	 */
	static String rating(int total, int votes) {
		if (votes == 0) {
			return "0";
		}
		int width = total * STAR_WIDTH / votes;
		int part = width % STAR_WIDTH;
		return part == 0 ? String.valueOf(width / STAR_WIDTH) : width / STAR_WIDTH + "." + part;
	}
}
