package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Tests only: the sms:// connection MicroEmulator looks for under this name. Every message goes
 * out, so a test can pay for a purchase; outside the tests no such connection exists and billing
 * stays unpaid.
 */
public class Connection implements ClosedConnection, MessageConnection {

	public javax.microedition.io.Connection open(String name) {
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
