/*
 * Encrypts text with AES in CBC mode and PKCS5 padding and returns the ciphertext as hex. encrypt
 * derives a 32-character key from the SHA-256 hex of the passphrase and prefixes the message with
 * 16 random hex characters. It also makes a fresh 16-character IV and passes all of these to
 * aesCrypt. aesCrypt copies the key and IV into reused buffers, then runs the cipher. The cipher
 * and both buffers change on every call, so calls on one instance must not overlap.
 */
package hk.dravevia.android.eschool;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

	private static enum CipherMode {
		ENCRYPT, DECRYPT;
	}

	/**
	 * Uppercase, so toHex output is uppercase, while the SHA-256 and random strings use lowercase
	 * %02x.
	 */
	protected final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	private Cipher cipher;
	private byte[] key;
	private byte[] iv;

	public AesCrypto() throws NoSuchAlgorithmException, NoSuchPaddingException {
		this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// A 32-byte key selects AES-256, and the 16-byte IV matches the AES block size that CBC
		// requires.
		this.key = new byte[32];
		this.iv = new byte[16];
	}

	private static String sha256Truncated(String s, int len) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(s.getBytes("UTF-8"));
		byte[] digest = md.digest();
		StringBuilder hexString = new StringBuilder();
		for (byte aMessageDigest : digest) {
			hexString.append(String.format("%02x", aMessageDigest));
		}
		// The digest is 32 bytes, giving 64 hex characters; with len 32 the first 32 are kept, and
		// any len above 64 returns all 64.
		return (len > hexString.toString().length()) ? hexString.toString() : hexString.toString().substring(0, len);
	}

	public static String toHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// Masking turns a signed byte such as -85 into 171, whose nibbles 10 and 11 map to 'A'
			// and 'B'.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = HEX_DIGITS[v >>> 4];
			hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
		}

		return new String(hexChars);
	}

	private byte[] aesCrypt(String theMsg, String theKey, CipherMode cipherMode, String theIvStr) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		// Only the first 32 key bytes and first 16 IV bytes of the UTF-8 encodings are used;
		// encrypt always passes exactly 32 and 16 ASCII characters.
		int keyLength = theKey.getBytes("UTF-8").length;
		if (theKey.getBytes("UTF-8").length > key.length) {
			keyLength = key.length;
		}
		int ivLength = theIvStr.getBytes("UTF-8").length;
		if (theIvStr.getBytes("UTF-8").length > iv.length) {
			ivLength = iv.length;
		}
		System.arraycopy(theKey.getBytes("UTF-8"), 0, key, 0, keyLength);
		System.arraycopy(theIvStr.getBytes("UTF-8"), 0, iv, 0, ivLength);
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		byte[] resultBytes;
		if (cipherMode.equals(CipherMode.ENCRYPT)) {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			resultBytes = cipher.doFinal(theMsg.getBytes("UTF-8"));
		} else {
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			byte[] decBytes = fromHex(theMsg);
			resultBytes = cipher.doFinal(decBytes);
		}
		return resultBytes;
	}

	public static byte[] fromHex(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// Each pair of characters makes one byte, e.g. "AB" gives (10 << 4) + 11 = 171, stored
			// as -85; an odd-length string throws on the missing last character.
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	public String encrypt(String theMsg, String theKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
		// The random prefix makes the same message and key encrypt differently each time; e.g. a
		// 3-byte message grows to 19 bytes, is padded to 32 and returned as 64 hex characters.
		String randomStr = randomHex16() + theMsg;
		byte[] enc = aesCrypt(randomStr, sha256Truncated(theKey, 32), CipherMode.ENCRYPT, randomHex16());
		return toHex(enc);
	}

	public String randomHex16() {
		SecureRandom random = new SecureRandom();
		byte[] randomBytes = new byte[16];
		random.nextBytes(randomBytes);
		StringBuilder hexString = new StringBuilder();
		for (byte randomByte : randomBytes) {
			hexString.append(String.format("%02x", randomByte));
		}
		// The 16 random bytes give 32 hex characters and only the first 16 are kept, so the result
		// always comes from the first eight bytes.
		return (16 > hexString.toString().length()) ? hexString.toString() : hexString.toString().substring(0, 16);
	}
}
