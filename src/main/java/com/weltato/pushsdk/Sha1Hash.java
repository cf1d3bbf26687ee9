/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns lowercase hex, two digits per byte, so 40
 * characters in all.
 */
package com.weltato.pushsdk;

import java.security.MessageDigest;

final class Sha1Hash {

	static String getHash(String text) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
