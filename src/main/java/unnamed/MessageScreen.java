package unnamed;

import engine.Engine;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

/**
 * Send to friend: the design (the editor's sendImage), the friend's number and a message. Send
 * delivers them by MMS, tells the user how it went and returns to the editor; Back returns at once.
 */
public final class MessageScreen extends Form implements CommandListener, Runnable {

	private final TextField number = new TextField("Friend's number", "", 20, TextField.PHONENUMBER);
	private final TextField message = new TextField("Message", "", 100, TextField.ANY);
	private final Command send = new Command("Send", Command.OK, 1);
	private final Command back = new Command("Back", Command.BACK, 1);

	public MessageScreen(String title) {
		super(title);
		append(Engine.designEditor.sendImage);
		append(number);
		append(message);
		addCommand(send);
		addCommand(back);
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == send) {
			new Thread(this).start();
		} else {
			Engine.display.setCurrent(Engine.app.canvas);
		}
	}

	/**
	 * Sends one multipart message: the design as a BMP image part, then the message as a text part.
	 * When it fails, the form stays for another try.
	 */
	public void run() {
		String result;
		boolean sent = false;
		try {
			MessageConnection connection = (MessageConnection) Connector.open("mms://" + number.getString());
			MultipartMessage mms = (MultipartMessage) connection.newMessage(MessageConnection.MULTIPART_MESSAGE);
			mms.setSubject(getTitle());
			mms.addMessagePart(new MessagePart(encodeBmp(Engine.designEditor.sendImage), "image/bmp", "design", "design.bmp", null));
			mms.addMessagePart(new MessagePart(message.getString().getBytes("UTF-8"), "text/plain", "message", "message.txt", "UTF-8"));
			connection.send(mms);
			connection.close();
			result = "YOUR DESIGN HAS BEEN SENT.";
			sent = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = "SENDING FAILED: " + e.getMessage();
		}
		Alert alert = new Alert("SEND TO FRIEND", result, null, null);
		if (sent) {
			// Its OK comes to commandAction, which returns to the editor; otherwise it returns here.
			alert.setCommandListener(this);
		}
		Engine.display.setCurrent(alert);
	}

	/**
	 * Encodes an image as a 24-bit BMP: a 54-byte header, then the rows from the bottom up, blue,
	 * green and red for each pixel, each row padded to a multiple of four bytes.
	 */
	static byte[] encodeBmp(Image image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int rowSize = (width * 3 + 3) / 4 * 4;
		byte[] bmp = new byte[54 + rowSize * height];
		bmp[0] = 'B';
		bmp[1] = 'M';
		putInt(bmp, 2, bmp.length);
		putInt(bmp, 10, 54);
		putInt(bmp, 14, 40);
		putInt(bmp, 18, width);
		putInt(bmp, 22, height);
		bmp[26] = 1;
		bmp[28] = 24;
		putInt(bmp, 34, rowSize * height);
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			image.getRGB(row, 0, width, 0, height - 1 - y, width, 1);
			for (int x = 0; x < width; x++) {
				int at = 54 + y * rowSize + x * 3;
				bmp[at] = (byte) row[x];
				bmp[at + 1] = (byte) (row[x] >> 8);
				bmp[at + 2] = (byte) (row[x] >> 16);
			}
		}
		return bmp;
	}

	private static void putInt(byte[] bytes, int at, int value) {
		for (int i = 0; i < 4; i++) {
			bytes[at + i] = (byte) (value >> (8 * i));
		}
	}
}
