package unnamed;

import engine.Engine;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The submit form: sends the design in MainEngine.data to the gallery with its name (the editor's
 * submittedDesignName) and the user's name and e-mail, which it keeps in the settings for the next
 * start. Its callers set the design after they create the form, so it is read on Submit. Its
 * static part keeps the settings and the ten design slots on the phone (RMS).
 */
public final class DesignScreen extends Form implements CommandListener, Runnable {

	/**
	 * The settings: five name/score pairs, then the user's name, e-mail and device id, each field
	 * closed by its marker, as DesignEditor's constructor parses them.
	 */
	public static String gameData;
	/**
	 * What the form submits; menu state 13 sets it to 0, a design.
	 */
	public static int mode;

	private static final String SUBMIT_URL = "http://scores.example/score/submit.asp";
	private static final String SETTINGS = "settings";
	/**
	 * Record 1 holds the ten slot ranks, records 2 to 11 the slots' names and 12 to 21 their grids.
	 */
	private static final String DESIGNS = "designs";
	private static final int NAMES = 2;
	private static final int GRIDS = 12;

	private final TextField userName = new TextField("Your name", Engine.userName, 30, TextField.ANY);
	private final TextField userEmail = new TextField("Your e-mail", Engine.userEmail, 50, TextField.EMAILADDR);
	private final Command submit = new Command("Submit", Command.OK, 1);
	private final Command back = new Command("Back", Command.BACK, 1);

	public DesignScreen() {
		super("SUBMIT");
		append(userName);
		append(userEmail);
		addCommand(submit);
		addCommand(back);
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == submit) {
			Engine.userName = userName.getString();
			Engine.userEmail = userEmail.getString();
			saveSettings();
			new Thread(this).start();
		} else {
			cancel();
		}
	}

	/**
	 * Leaves the form, or its result alert, for the canvas it was opened from.
	 */
	public void cancel() {
		Engine.display.setCurrent(Engine.app.canvas);
	}

	/**
	 * Sends the design, then tells the user how it went and returns to the canvas.
	 */
	public void run() {
		String name = Engine.designEditor.submittedDesignName;
		String result;
		try {
			HttpConnection connection = (HttpConnection) Connector.open(SUBMIT_URL);
			connection.setRequestMethod(HttpConnection.POST);
			DataOutputStream out = connection.openDataOutputStream();
			out.writeUTF(Engine.userName);
			out.writeUTF(Engine.userEmail);
			out.writeUTF(name);
			out.write(MainEngine.data);
			out.close();
			int code = connection.getResponseCode();
			connection.close();
			result = code == HttpConnection.HTTP_OK ? name + " HAS BEEN SUBMITTED." : "SUBMIT FAILED, PLEASE TRY AGAIN.";
		} catch (IOException e) {
			e.printStackTrace();
			result = "CONNECTION FAILED, PLEASE TRY AGAIN.";
		}
		// The alert's OK comes to commandAction, which returns to the canvas.
		Alert alert = new Alert("SUBMIT", result, null, null);
		alert.setCommandListener(this);
		Engine.display.setCurrent(alert);
	}

	/**
	 * Writes gameData anew from the editor's names and scores and the user's details.
	 */
	private static void saveSettings() {
		DesignEditor editor = Engine.designEditor;
		gameData = editor.letters[0] + "@" + editor.scores[0] + "/" + editor.letters[1] + "*" + editor.scores[1]
				+ "~" + editor.letters[2] + "^" + editor.scores[2] + "(" + editor.letters[3] + ")" + editor.scores[3]
				+ "!" + editor.letters[4] + "#" + editor.scores[4] + "%" + Engine.userName + "&" + Engine.userEmail
				+ "$" + Engine.deviceId + "+";
		write(SETTINGS, 1, gameData.getBytes());
	}

	public static void loadSettings() {
		byte[] record = read(SETTINGS, 1);
		gameData = record == null ? "" : new String(record);
	}

	/**
	 * Creates the ten empty slots when the phone holds none yet.
	 */
	public static void prepareStorage() {
		try {
			RecordStore store = RecordStore.openRecordStore(DESIGNS, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(new byte[10], 0, 10);
				for (int i = 0; i < 10; i++) {
					store.addRecord(new byte[0], 0, 0);
				}
				for (int i = 0; i < 10; i++) {
					store.addRecord(new byte[1560], 0, 1560);
				}
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns each slot's rank, 0 for a free slot.
	 */
	public static int[] readSavedSlots() {
		byte[] record = read(DESIGNS, 1);
		int[] slots = new int[10];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = record[i];
		}
		return slots;
	}

	public static void writeSavedSlots(int[] slots) {
		byte[] record = new byte[slots.length];
		for (int i = 0; i < slots.length; i++) {
			record[i] = (byte) slots[i];
		}
		write(DESIGNS, 1, record);
	}

	public static String[] readDesignNames() {
		String[] names = new String[10];
		for (int i = 0; i < names.length; i++) {
			names[i] = new String(read(DESIGNS, NAMES + i));
		}
		return names;
	}

	public static void writeDesignName(String name, int slot) {
		write(DESIGNS, NAMES + slot, name.getBytes());
	}

	public static int[][] readDesignGrid(int slot) {
		return DesignEditor.bytesToGrid(read(DESIGNS, GRIDS + slot));
	}

	public static void writeDesignGrid(int[][] grid, int slot) {
		write(DESIGNS, GRIDS + slot, DesignEditor.gridToBytes(grid));
	}

	/**
	 * Returns the record, or null when the store does not hold it.
	 */
	private static byte[] read(String storeName, int recordId) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			byte[] record = null;
			if (store.getNumRecords() >= recordId) {
				record = store.getRecord(recordId);
				// getRecord gives null for an empty record.
				if (record == null) {
					record = new byte[0];
				}
			}
			store.closeRecordStore();
			return record;
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Replaces the record, or adds it when the store does not hold it yet.
	 */
	private static void write(String storeName, int recordId, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() < recordId) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(recordId, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
