package javax.wireless.messaging;

/**
 * Stand-in for the JSR 120 message type, which no registry serves: only the member the game
 * calls. MicroEmulator has no sms:// protocol, so no message made here is ever sent.
 */
public interface Message {

	void setAddress(String address);
}
