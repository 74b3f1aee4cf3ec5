/*
 * Checks that RC4 applied twice with the same key restores the input, and that reset restarts the
 * keystream.
 */
package aaa.a.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class RC4Test {

	private static byte[] bytes(String s) throws Exception {
		// The charset is named explicitly, so the bytes don't depend on the platform default.
		return s.getBytes("UTF-8");
	}

	@Test
	public void encryptThenDecryptGivesInputBack() throws Exception {
		byte[] data = bytes("Plaintext");
		// doFinal works in place, leaving the result in the same array.
		new RC4(bytes("Key")).doFinal(data);
		// Published RC4 test vector for key "Key".
		assertArrayEquals(new byte[] { (byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40,
				(byte) 0xAF, 0x0A, (byte) 0xD3 }, data);
		// A new instance starts the keystream over, while reusing the first one would continue it.
		new RC4(bytes("Key")).doFinal(data);
		assertArrayEquals(bytes("Plaintext"), data);
	}

	@Test
	public void resetRestartsTheKeystream() throws Exception {
		RC4 rc4 = new RC4(bytes("secret"));
		byte[] first = bytes("same text");
		rc4.doFinal(first);
		byte[] continued = bytes("same text");
		rc4.doFinal(continued);
		assertFalse(Arrays.equals(first, continued));
		rc4.reset();
		byte[] again = bytes("same text");
		rc4.doFinal(again);
		assertArrayEquals(first, again);
		// Only the given range is touched.
		byte[] part = bytes("xxsame text");
		rc4.reset();
		// The 9 bytes from offset 2 are exactly "same text", so they must match the first
		// encryption.
		rc4.doFinal(part, 2, 9);
		assertArrayEquals(first, Arrays.copyOfRange(part, 2, 11));
	}
}
