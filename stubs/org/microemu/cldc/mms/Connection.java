/*
 * Stand-in for the phone's MMS message centre, which cannot be had here. MicroEmulator's Connector
 * opens "mms://<address>" by loading this class. send() delivers each message into the folder that
 * the system property mms.outbox names (by default mms-outbox in the working directory): a folder a
 * message, named by its number and address, holding header.txt (address, subject and each part's
 * MIME type) and every part as a file under its content location.
 */
package org.microemu.cldc.mms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import org.microemu.cldc.ClosedConnection;

public final class Connection implements ClosedConnection, MessageConnection {

	private String address;

	public javax.microedition.io.Connection open(String name) {
		address = name.substring("mms://".length());
		return this;
	}

	public Message newMessage(String type) {
		if (!MULTIPART_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("Not an MMS message type: " + type);
		}
		return new Multipart();
	}

	/**
	 * Refuses an address that is not a phone number with IllegalArgumentException, as the API does
	 * for an address that is not valid.
	 */
	public void send(Message message) throws IOException {
		if (!address.matches("\\+?[0-9]+")) {
			throw new IllegalArgumentException("Invalid address: '" + address + "'");
		}
		MultipartMessage mms = (MultipartMessage) message;
		File outbox = new File(System.getProperty("mms.outbox", "mms-outbox"));
		outbox.mkdirs();
		File folder = new File(outbox, (outbox.list().length + 1) + "-" + address);
		folder.mkdirs();
		StringBuilder text = new StringBuilder("To: " + address + "\nSubject: " + mms.getSubject() + "\n");
		for (MessagePart part : mms.getMessageParts()) {
			text.append("Part: ").append(part.getContentLocation()).append(' ').append(part.getMIMEType()).append('\n');
			write(new File(folder, part.getContentLocation()), part.getContent());
		}
		write(new File(folder, "header.txt"), text.toString().getBytes("UTF-8"));
	}

	public void close() {
	}

	private static void write(File file, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	private static final class Multipart implements MultipartMessage {

		private String subject;
		private final Vector<MessagePart> parts = new Vector<MessagePart>();

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getSubject() {
			return subject;
		}

		public void addMessagePart(MessagePart part) {
			parts.addElement(part);
		}

		public MessagePart[] getMessageParts() {
			return parts.toArray(new MessagePart[parts.size()]);
		}
	}
}
