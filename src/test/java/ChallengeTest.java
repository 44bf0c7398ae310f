/*
 * Plays challenge mode in the emulator and checks that a round's result is ranked, stored and read
 * back. activate() pays for the activation once; the saved payGate value lets a later test skip
 * that, and each test then leaves to the main menu and walks the menus to a round in the second
 * world. After each test the captured output must hold no exception.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * Challenge mode, opened by activating the game in story mode: the SMS connection of the tests
 * (org.microemu.cldc.sms.Connection) delivers the activation SMS.
 */
public class ChallengeTest {

	@After
	public void nothingThrown() {
		// The whole printed output is the failure message, so a stack trace shows in the report.
		assertFalse(Emulator.printed(), Emulator.printed().contains("Exception"));
	}

	private static boolean activated() {
		return SmsConfirmCanvas.loadInt("payGate") == 1;
	}

	/** Wins story level 6 of the first world and pays for the activation that follows. */
	private static void activate() {
		if (activated()) {
			return;
		}
		org.microemu.cldc.sms.Connection.paying = true;
		Play.toLevel();
		// Ten minutes, so the clock cannot run out before the level is won.
		GameCanvas.gameTimer.setTime(600000);
		Play.winLevel(0, 5);
		Emulator.waitFor(() -> Main.canvas.dialog != null);
		SmsConfirmCanvas dialog = Main.canvas.dialog;
		// The left soft key is pressed every four frames until the activation is saved, as the
		// dialog may need more than one press.
		while (!activated()) {
			Emulator.frames(4);
			Emulator.onEventThread(() -> dialog.keyPressed(Emulator.LEFT_SOFT));
		}
		Emulator.waitForScreen(106);
	}

	/** Main menu, mode menu, the intro and rules pages, the second world, the upgrade screen, play. */
	private static void toChallengeRound() throws IOException {
		Emulator.choose(0, 104);
		Emulator.choose(1, 116);
		Emulator.waitForScreen(109);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen(16);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen(105);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen(106);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen(10);
		assertEquals(1, GameCanvas.worldIndex);
		// the second world's own border images
		int[] border = new int[2];
		// Pixel (0, 0) of the loaded border image must equal that of the second world's file.
		GameCanvas.digitImages2[1].getRGB(border, 0, 1, 0, 0, 1, 1);
		Image.createImage("/l1/l1_1.png").getRGB(border, 1, 1, 0, 0, 1, 1);
		assertEquals(border[1], border[0]);
		// A challenge round lasts 60000 ms.
		assertEquals(60000, GameCanvas.gameTimer.getTotal());
	}

	@Test
	public void aRoundOfSixtySecondsIsRankedSavedAndShown() throws IOException {
		activate();
		Play.leaveToMainMenu();
		toChallengeRound();
		Play.board("0303030", "3030303", "0303030", "3030303", "0303030", "4414344", "3030303", "0303030",
				"3030303");
		// Row 3 becomes 4, 4, 4, 1, 3, 4, 4, a line of three 4s; each trigger adds one to both
		// GameState.score and clearedCount.
		Play.swap(3, 2, 3, 3);
		int result = GameState.score;
		assertEquals(Board.clearedCount, result);
		assertTrue(result >= 3);
		// Half a second left ends the round soon.
		GameCanvas.gameTimer.setTime(500);
		Emulator.waitForScreen(112);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen(107);
		assertEquals(result, GameCanvas.highScores[0]);
		Emulator.frames(3);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen(114);
		Emulator.frames(3);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen(7);
		Emulator.choose(4, 97);
		Emulator.waitFor(() -> GameCanvas.cellScores[0] >= result);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen(7);
	}

	@Test
	public void aResultTakesItsPlaceInTheRankingWhichSurvivesInTheRecordStore() throws IOException {
		activate();
		Play.leaveToMainMenu();
		toChallengeRound();
		Emulator.onEventThread(() -> {
			int[] table = { 90, 70, 50, 30, 10 };
			System.arraycopy(table, 0, GameCanvas.highScores, 0, 5);
			GameState.score = 60;
			GameCanvas.gameTimer.setTime(0);
		});
		Emulator.waitForScreen(112);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen(107);
		// The 60 goes in between 70 and 50, and the 10 drops out of the five places.
		int[] ranked = { 90, 70, 60, 50, 30 };
		assertArrayEquals(ranked, GameCanvas.highScores);
		Emulator.onEventThread(() -> {
			java.util.Arrays.fill(GameCanvas.highScores, 0);
			// Reloading into a zeroed table shows that the ranking came from the record store.
			GameCanvas.loadProgress();
		});
		assertArrayEquals(ranked, GameCanvas.highScores);
	}
}
