package javax.wireless.messaging;

import javax.microedition.io.Connection;

/**
 * Stand-in for the JSR 120 connection, which no registry serves: only the members the game calls.
 * Connector.open("sms://...") finds no handler in MicroEmulator, so every SMS purchase fails and
 * the game stays unpaid.
 */
public interface MessageConnection extends Connection {

	Message newMessage(String type);
}
