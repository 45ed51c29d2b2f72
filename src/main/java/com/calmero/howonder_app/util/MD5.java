/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.calmero.howonder_app.util;

import java.security.MessageDigest;

public class MD5 {

	/** 字符串的 MD5（32 位小写十六进制） */
	public static String encryptMD5(String str) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// & 0xff makes the byte unsigned and %02x pads to two digits: byte -1 becomes "ff",
			// byte 10 becomes "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
