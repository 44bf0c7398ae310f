import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * The purchase points, by keys. The SMS dialog's send fails, as on the emulator, unless a test
 * pays through the tests' own sms:// connection.
 */
public class PurchaseTest {

	@After
	public void nothingThrown() {
		Connection.paying = false;
		assertFalse(Emulator.printed(), Emulator.printed().contains("Exception"));
	}

	/** Confirms the dialog's pages until it has tried to send, then confirms on or cancels. */
	private static void confirmThenPress(int key) {
		Emulator.waitFor(() -> Main.canvas.dialog != null);
		SmsConfirmCanvas dialog = Main.canvas.dialog;
		int tried = Connection.opened;
		for (int pages = 0; Connection.opened == tried; pages++) {
			assertTrue("no SMS was sent", pages < 10);
			Emulator.frames(2);
			Emulator.onEventThread(() -> dialog.keyPressed(Emulator.LEFT_SOFT));
		}
		Emulator.frames(3);
		Emulator.onEventThread(() -> dialog.keyPressed(key));
		Emulator.waitFor(() -> Main.canvas.dialog == null);
		assertSame(Main.canvas, Display.getDisplay(Main.midlet).getCurrent());
	}

	/** From the upgrade menu by '*' into the shop, and by keys to its item (0 or 1). */
	private static void toShopItem(int item) {
		Play.toScreen(106);
		Emulator.press('*');
		Emulator.waitForScreen(200);
		Emulator.onEventThread(() -> GameCanvas.menuSelection = 0);
		for (int i = 0; i < item; i++) {
			Emulator.press(Emulator.DOWN);
		}
	}

	@Test
	public void theUnpaidTimeOfferEndsTheLevelAsLost() {
		Play.toLevel();
		GameCanvas.gameTimer.setTime(300);
		confirmThenPress(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen(93);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen(108);
	}

	@Test
	public void theUnpaidActivationKeepsLevelSixLockedAndGoesToTheMenu() {
		Play.toLevel();
		GameCanvas.gameTimer.setTime(600000);
		Play.winLevel(0, 5);
		confirmThenPress(Emulator.RIGHT_SOFT);
		Emulator.waitFor(() -> GameCanvas.screenState == 7 || GameCanvas.screenState == 100);
		assertEquals(0, SmsConfirmCanvas.loadInt("payGate"));
		assertEquals(5, GameCanvas.mapIndex);
	}

	@Test
	public void theUnpaidShopItemReturnsToTheUpgradesWithThePointsReset() {
		toShopItem(0);
		Emulator.onEventThread(() -> {
			GameCanvas.upgradePoints = 0;
			GameCanvas.timeToolLevel = 1;
		});
		Emulator.press(Emulator.FIRE);
		confirmThenPress(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen(106);
		assertEquals(GameCanvas.propPoints, GameCanvas.upgradePoints);
		assertEquals(0, GameCanvas.timeToolLevel);
		assertEquals(0, SmsConfirmCanvas.loadInt("payItem"));
	}

	@Test
	public void aPaidPointPurchaseIsKeptOverARestart() throws Exception {
		Connection.paying = true;
		toShopItem(1);
		Emulator.press(Emulator.FIRE);
		confirmThenPress(Emulator.LEFT_SOFT);
		assertEquals(200, GameCanvas.screenState);
		assertEquals(12, GameCanvas.upgradePoints);
		// A restart: the static flags start over, then a new canvas reads them back.
		java.lang.reflect.Field bought = GameCanvas.class.getDeclaredField("bought1");
		bought.setAccessible(true);
		Emulator.onEventThread(() -> {
			try {
				bought.setBoolean(null, false);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
			new GameCanvas();
		});
		toShopItem(1);
		Emulator.press(Emulator.FIRE);
		Emulator.frames(5);
		assertNull(Main.canvas.dialog);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen(106);
	}
}
