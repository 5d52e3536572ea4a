/*
 * Hashes and encrypts strings with JCA algorithms named by the Algorithm constants. md5 and sha1
 * return lowercase hex digests. aesEncrypt returns the raw ciphertext made with the fixed aesKey,
 * and aesEncryptBase64 returns that ciphertext as Base64 text. Every public method returns null
 * for null or empty input, and checked crypto failures are rethrown as RuntimeException.
 */
package jp.melviria.tracking.android.utils;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {

	/** Cryptoが利用するアルゴリズム（名前はJCAのアルゴリズム名） */
	public enum Algorithm {
		MD5,
		SHA,
		AES,
	}

	private static final String aesKey = "AES_KEY_16_BYTES";

	private Crypto() {
	}

	public static String md5(String plainText) {
		if (plainText == null || plainText.length() == 0) {
			return null;
		} else {
			return digest(Algorithm.MD5, plainText);
		}
	}

	private static String digest(Algorithm algorithm, String plainText) {
		// getBytes uses the platform default charset, so the digest of non-ASCII text depends on
		// that charset.
		byte[] bytes = plainText.getBytes();
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(algorithm.name());
			md.update(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		return toHex(md.digest());
	}

	private static String toHex(byte[] bytes) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// A byte below 16 gets a leading zero, so every byte always gives two hex digits. For
			// example, 0x0A becomes "0a", not "a".
			if ((bytes[i] & 0xFF) < 16) {
				result.append("0" + Integer.toHexString((0xFF & bytes[i])));
			} else {
				result.append(Integer.toHexString(0xFF & bytes[i]));
			}
		}
		return result.toString();
	}

	private static byte[] encrypt(Algorithm algorithm, String key, String value) {
		try {
			// The key bytes must have an AES key length of 16, 24 or 32, or init fails. The bare
			// name "AES" leaves the mode and padding to the provider's default.
			Key secretKey = new SecretKeySpec(key.getBytes(), algorithm.name());
			Cipher cipher = Cipher.getInstance(algorithm.name());
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			return cipher.doFinal(value.getBytes());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String sha1(String plainText) {
		if (plainText == null || plainText.length() == 0) {
			return null;
		} else {
			return digest(Algorithm.SHA, plainText);
		}
	}

	public static byte[] aesEncrypt(String plainText) {
		if (plainText == null || plainText.length() == 0) {
			return null;
		} else {
			return encrypt(Algorithm.AES, aesKey, plainText);
		}
	}

	public static String aesEncryptBase64(String plainText) {
		if (plainText == null || plainText.length() == 0) {
			return null;
		} else {
			byte[] data = encrypt(Algorithm.AES, aesKey, plainText);
			return Base64.encode(data);
		}
	}
}
