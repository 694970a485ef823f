/*
 * Stand-in for the Wireless Messaging API 2.0 (JSR 205), which no registry serves: only the
 * members that the MIDlet and the message-centre stand-in call.
 */
package javax.wireless.messaging;

/**
 * One part of a multipart message: its bytes, their MIME type, an id and a file name.
 */
public class MessagePart {

	private final byte[] content;
	private final String mimeType;
	private final String contentLocation;

	public MessagePart(byte[] content, String mimeType, String contentId, String contentLocation, String encoding) {
		this.content = content;
		this.mimeType = mimeType;
		this.contentLocation = contentLocation;
	}

	public byte[] getContent() {
		return content;
	}

	public String getMIMEType() {
		return mimeType;
	}

	public String getContentLocation() {
		return contentLocation;
	}
}
