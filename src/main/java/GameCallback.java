/**
 * The listener SmsConfirmCanvas reports a purchase to; GameCanvas implements it. Each call gets
 * the object handed to showPayload.
 */
public interface GameCallback {

	/** The required SMS were sent and the player confirmed. */
	void onSuccess(Object payload);

	/** The player cancelled the purchase, paid or not. */
	void onFailure(Object payload);

	/** The last SMS has gone out; the confirm page is showing. */
	void onSmsSent(Object payload);
}
