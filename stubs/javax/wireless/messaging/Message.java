/*
 * Stand-in for the Wireless Messaging API 2.0 (JSR 205), which no registry serves: only the
 * members that the MIDlet and the message-centre stand-in call.
 */
package javax.wireless.messaging;

/**
 * A message sent through a MessageConnection.
 */
public interface Message {
}
