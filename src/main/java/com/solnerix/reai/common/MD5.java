/*
 * Computes raw 16-byte MD5 digests of a byte array, or of a string encoded as UTF-8 first; either
 * method returns null when the encoding or algorithm is unavailable.
 */
package com.solnerix.reai.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Raw 16-byte MD5 digests.
 */
public class MD5 {

	public static byte[] toMD5(String text) {
		try {
			return toMD5(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static byte[] toMD5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
