/*
 * Hashes a string with MD5 and returns the digest as lower-case hex.
 */
package com.tencent.qphone.base.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/**
	 * MD5 of the string's UTF-8 bytes, as lower-case hex.
	 */
	public static String toMD5(String text) {
		try {
			// The digest is always 16 bytes, so the result is 32 hex characters; the upper-case
			// output of HexUtil is lowered afterwards.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return HexUtil.bytes2HexStr(digest).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support both MD5 and UTF-8, so these checked exceptions are
			// rethrown unchecked.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
