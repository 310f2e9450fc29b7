package com.solnerix.reai.common;

import com.solnerix.reai.data.Goods;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	/** Characters dropped from user input (markup, quoting and the "|" list separator). */
	private static final String INVALIDED_CHARS = "<>&'\"\\|%";

	/**
	 * The part after the last '/', or null for a null or empty path; the image cache key.
	 */
	public static String getPicNameByUrlPath(String urlPath) {
		return Goods.getPicNameByUrlPath(urlPath);
	}

	public static String getTimeDesc(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/**
	 * 1 for a QQ number (5 to 11 digits, no leading 0), -1 otherwise.
	 */
	public static int checkQQNum(String qq) {
		if (qq == null || !qq.matches("[1-9][0-9]{4,10}"))
			return -1;
		return 1;
	}

	/**
	 * QQ passwords have 6 to 16 characters.
	 */
	public static boolean isQQPsw(int pwdLength) {
		return pwdLength >= 6 && pwdLength <= 16;
	}

	/**
	 * Drops control characters and INVALIDED_CHARS and trims; null stays null.
	 */
	public static String filterInvalidedChars(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!Character.isISOControl(c) && INVALIDED_CHARS.indexOf(c) < 0)
				sb.append(c);
		}
		return sb.toString().trim();
	}

	/**
	 * Replaces every target in src by value, in place, and returns src.
	 */
	public static StringBuffer replace(StringBuffer src, String target, String value) {
		int i = src.indexOf(target);
		while (i >= 0) {
			src.replace(i, i + target.length(), value);
			i = src.indexOf(target, i + value.length());
		}
		return src;
	}
}
