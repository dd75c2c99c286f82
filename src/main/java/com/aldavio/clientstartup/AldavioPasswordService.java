package com.aldavio.clientstartup;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hashes the password text that is sent to the authenticator.
 */
public class AldavioPasswordService {

	/**
	 * SHA-256 of the UTF-8 bytes of the text, as lowercase hex.
	 */
	public static String hashAndHex(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
