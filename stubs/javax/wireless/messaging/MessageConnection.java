/*
 * Stand-in for the Wireless Messaging API 2.0 (JSR 205), which no registry serves: only the
 * members that the MIDlet and the message-centre stand-in call.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A connection to a message centre, opened by Connector.open("mms://" + address).
 */
public interface MessageConnection extends Connection {

	String MULTIPART_MESSAGE = "multipart";

	Message newMessage(String type);

	/**
	 * Throws IllegalArgumentException when the message holds an address that is not valid.
	 */
	void send(Message message) throws IOException;
}
