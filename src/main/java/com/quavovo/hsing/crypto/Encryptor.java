package com.quavovo.hsing.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lower-case hex, e.g. encrypt("abc", "SHA-1") gives
 * "a9993e364706816aba3e25717850c26c9cd0d89d".
 */
public class Encryptor {

	/**
	 * text is digested as UTF-8 with the named algorithm ("SHA-1", "MD5").
	 */
	public static String encrypt(String text, String algorithm) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(algorithm, e);
		}
	}
}
