/*
 * Stand-in for the Wireless Messaging API 2.0 (JSR 205), which no registry serves: only the
 * members that the MIDlet and the message-centre stand-in call.
 */
package javax.wireless.messaging;

/**
 * A message of several parts with a subject: an MMS.
 */
public interface MultipartMessage extends Message {

	void setSubject(String subject);

	String getSubject();

	void addMessagePart(MessagePart part);

	MessagePart[] getMessageParts();
}
