/*
 * Encrypts and decrypts one fixed block under a fixed key, then seals a text under the key setKey
 * derives and reads it back through decrypt from its hex.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The IDEA block cipher against its published test vector, and decrypt's round trip. */
public class IdeaCipherTest {

	private static final byte[] KEY = { 89, 16, 46, 94, 71, 118, 54, 45, 15, 29, 70, 83, 113, 19, 82, 62 };
	private static final byte[] PLAIN = { 0, 0, 0, 1, 0, 2, 0, 3 };
	private static final byte[] CIPHER = { 0x11, (byte) 0xFB, (byte) 0xED, 0x2B, 0x01, (byte) 0x98, 0x6D, (byte) 0xE5 };

	@Test
	public void theFirstBlockMatchesThePublishedVectorBothWays() {
		IdeaCipher cipher = new IdeaCipher();
		// crypt may return more than the eight input bytes, so only the first block is compared.
		assertArrayEquals(CIPHER, Arrays.copyOf(cipher.crypt(KEY, PLAIN, true), 8));
		assertArrayEquals(PLAIN, cipher.crypt(KEY, CIPHER, false));
	}

	@Test
	public void decryptGivesTheTextBackFromTheHexOfItsCiphertext() {
		IdeaCipher cipher = new IdeaCipher();
		String text = "level 07 score 1234";
		byte[] sealed = cipher.crypt(cipher.setKey("gem"), text.getBytes(), true);
		// Nineteen bytes of text come out as 24, which is three whole 8-byte blocks.
		assertEquals(24, sealed.length);
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < sealed.length; i++) {
			// Setting bit 8 and then dropping the first digit gives two hex digits per byte, so
			// 0x0a becomes "10a" and then "0a".
			hex.append(Integer.toHexString((sealed[i] & 0xff) | 0x100).substring(1));
		}
		assertEquals(text, cipher.decrypt(hex.toString()));
	}
}
