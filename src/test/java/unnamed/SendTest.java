/*
 * Checks Send to friend through the MIDlet's message form. Each test clears the outbox folder
 * under target/, names it in the mms.outbox property and starts a fresh phone on the editor.
 * sendToFriend opens left menu entry 4, fills the number and message fields by reflection and
 * fires Send. The tests then check the alert and the files written for each message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.Engine;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/**
 * Send to friend, delivered by the message-centre stand-in into a folder under target/.
 */
public class SendTest {

	private final File outbox = new File("target/mms-outbox");

	@Before
	public void openEditor() {
		// Each message is a folder of part files. The files go first, because File.delete does not
		// remove a folder that still has entries; a missing outbox gives an empty loop.
		for (File message : outbox.exists() ? outbox.listFiles() : new File[0]) {
			for (File part : message.listFiles()) {
				part.delete();
			}
			message.delete();
		}
		System.setProperty("mms.outbox", outbox.getPath());
		Phone.start();
		Phone.toMainMenu();
		Phone.toEditor();
	}

	private static MessageScreen sendToFriend(String number, String message) {
		Phone.choose(Phone.LEFT_SOFT, 4);
		MessageScreen screen = Phone.shown(MessageScreen.class);
		((TextField) Phone.field(screen, "number")).setString(number);
		((TextField) Phone.field(screen, "message")).setString(message);
		screen.commandAction((Command) Phone.field(screen, "send"), screen);
		return screen;
	}

	@Test
	public void sendToFriendDeliversTheDesignAsDrawnAndTheMessageByMms() throws Exception {
		// Colour 2, lit, is placed by FIRE at the cursor's starting cell.
		Phone.pickColour(2, true);
		Phone.press(Phone.FIRE);
		// A second bulb far down and right, so that the view has scrolled when the design is sent.
		Phone.press(Phone.RIGHT, 40);
		Phone.press(Phone.DOWN, 40);
		Phone.press(Phone.FIRE);
		// Sixty frames let the view finish scrolling before the image is made.
		Phone.step(60);
		MessageScreen screen = sendToFriend("+15550100", "Look!");
		Alert result = Phone.shown(Alert.class);
		assertEquals("YOUR DESIGN HAS BEEN SENT.", result.getString());
		screen.commandAction(Alert.DISMISS_COMMAND, result);
		Phone.shown(Navigator.class);

		// The first message's folder is named 1- followed by the number.
		File message = new File(outbox, "1-+15550100");
		String header = new String(Files.readAllBytes(new File(message, "header.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(header.startsWith("To: +15550100\nSubject: 'Send your design'\n"));
		assertEquals("Look!", new String(Files.readAllBytes(new File(message, "message.txt").toPath()), StandardCharsets.UTF_8));
		BufferedImage bmp = ImageIO.read(new File(message, "design.bmp"));
		Image sent = Engine.designEditor.sendImage;
		// The BMP must match the editor's sendImage at every one of its 150 by 130 pixels, with
		// alpha ignored.
		assertEquals(150, bmp.getWidth());
		assertEquals(130, bmp.getHeight());
		int[] row = new int[150];
		for (int y = 0; y < 130; y++) {
			sent.getRGB(row, 0, 150, 0, y, 150, 1);
			for (int x = 0; x < 150; x++) {
				assertEquals(row[x] & 0xFFFFFF, bmp.getRGB(x, y) & 0xFFFFFF);
			}
		}
		// Both lit red bulbs at half their full-size places: cells (0, 0) and (40, 20).
		assertEquals(0xFF0000, bmp.getRGB(1, 1) & 0xFFFFFF);
		assertEquals(0xFF0000, bmp.getRGB(101, 101) & 0xFFFFFF);
	}

	@Test
	public void sendingWithNoNumberIsRefusedAndTheProgramGoesOn() {
		// An empty number must end in a SENDING FAILED alert and no message folder. The MIDlet
		// must still be running, with an editor that still takes keys, moving cursorX from 0 to 1.
		sendToFriend("", "Look!");
		Alert result = Phone.shown(Alert.class);
		assertTrue(result.getString().startsWith("SENDING FAILED"));
		assertFalse(outbox.exists() && outbox.list().length > 0);
		assertTrue(Phone.midletRunning());
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.RIGHT);
		assertEquals(1, ((Integer) Phone.field(Engine.designEditor, "cursorX")).intValue());
	}
}
