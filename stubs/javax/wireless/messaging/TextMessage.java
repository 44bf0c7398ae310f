package javax.wireless.messaging;

/**
 * Stand-in for the JSR 120 text message, which no registry serves: only the member the game
 * calls.
 */
public interface TextMessage extends Message {

	void setPayloadText(String text);
}
