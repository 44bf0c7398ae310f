import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the carrier's SMS billing SDK, which no registry serves. It only hands the game the
 * texts of a purchase SMS: the payload and the number to send it to. It never takes a payment:
 * the SMS itself cannot be sent in the emulator, so every purchase ends unpaid.
 */
public class Payment {

	/** The carrier read from the application's JAD/manifest; 0 sells by two SMS, others by one. */
	private final int carrier;

	private final String appCode;

	public Payment(MIDlet midlet) {
		carrier = parse(midlet == null ? null : midlet.getAppProperty("Pay-Carrier"));
		String name = midlet == null ? null : midlet.getAppProperty("MIDlet-Name");
		appCode = name == null ? "0" : name;
	}

	private static int parse(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getCarrier() {
		return carrier;
	}

	/** {payload, destination number} of the channel's fee code. */
	public String[] getChannelInfo(int fee) {
		return new String[] { "FEE" + fee, "1066" + carrier + fee };
	}

	/** {payload, destination number} of a point purchase worth price yuan for product code. */
	public String[] getPointInfo(int price, int code) {
		return new String[] { "PT" + code + " " + price, "1066" + carrier + price };
	}

	public String getAppCode() {
		return appCode;
	}

	public String getChannelCode() {
		return String.valueOf(carrier);
	}

	public String getSpCode() {
		return "0";
	}

	public String getDeviceCode() {
		String platform = System.getProperty("microedition.platform");
		return platform == null ? "0" : platform;
	}
}
