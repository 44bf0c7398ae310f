package org.microemu.cldc.sms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Tests only: the sms:// connection MicroEmulator looks for under this name. It opens, and its
 * messages go out, only while a test pays; otherwise it is missing, as it is outside the tests,
 * where billing stays unpaid.
 */
public class Connection implements ClosedConnection, MessageConnection {

	/** Set by a test that pays for a purchase. */
	public static boolean paying;

	/** Connections asked for, paid or not. */
	public static int opened;

	public javax.microedition.io.Connection open(String name) throws IOException {
		opened++;
		if (!paying) {
			throw new ConnectionNotFoundException(name);
		}
		return this;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void close() {
	}

	static class Text implements TextMessage {

		public void setAddress(String address) {
		}

		public void setPayloadText(String text) {
		}
	}
}
