// Small working replacement for com.cellcom.MD5: lower-case MD5 hex of a string via java.security.
package com.cellcom;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	public static String MD5Encode(String in) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(in.getBytes());
		StringBuilder sb = new StringBuilder();
		for (byte b : digest)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
