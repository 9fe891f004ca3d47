/*
 * Static string helpers: HTML escaping of three characters via a lookup table, null-safe equality
 * and blank checks, two-decimal number formatting, version trimming, a digits-only test and list
 * joining.
 */
package com.dormevio.zhiyue.android.utils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

public class StringUtils {
	private static HashMap<Character, String> htmlEscapString;
	static {
		htmlEscapString = new HashMap<Character, String>(6);
		htmlEscapString.put(new Character('&'), "&amp;");
		htmlEscapString.put(new Character('<'), "&lt");
		htmlEscapString.put(new Character('>'), "&gt");
	}

	/**
	 * Returns the same instance when nothing needs escaping; the builder is created only on the
	 * first match. Example: "a<b" becomes "a&ltb".
	 */
	public static String htmlTextEscap(String str) {
		if (str != null && str.length() > 0) {
			StringBuilder strBuilder = null;
			int begin = 0;
			for (int i = 0; i < str.length(); i++) {
				char cur = str.charAt(i);
				String escapStr = htmlEscapString.get(new Character(cur));
				if (escapStr != null) {
					if (strBuilder == null)
						strBuilder = new StringBuilder(str.length() + 20);
					strBuilder.append(str.substring(begin, i)).append(escapStr);
					begin = i + 1;
				}
			}
			// begin becomes non-zero only after a match, so this also guarantees strBuilder
			// exists. A match at the last character leaves begin equal to the length, so no tail
			// is added.
			if (begin != 0) {
				if (begin < str.length())
					strBuilder.append(str.substring(begin));
				str = strBuilder.toString();
			}
		}
		return str;
	}

	public static boolean equals(String s1, String s2) {
		if (s1 == null && s2 == null) {
			return true;
		}
		if (s1 != null && s2 != null) {
			return s1.equals(s2);
		}
		return false;
	}

	public static boolean isBlank(String s) {
		if (s == null || s.trim().equals(""))
			return true;
		else
			return false;
	}

	public static boolean isNotBlank(String s) {
		if (s != null && !s.trim().equals(""))
			return true;
		else
			return false;
	}

	/**
	 * 保留两位小数点
	 */
	public static String parseFloat(double data) {
		// The default locale decides separators, so 1234.567 may format as "1,234.57". The value 2
		// becomes "2.0" because of the one-digit minimum.
		NumberFormat nFormat = NumberFormat.getNumberInstance();
		nFormat.setMaximumFractionDigits(2);
		nFormat.setMinimumFractionDigits(1);
		return nFormat.format(data);
	}

	/**
	 * 只保留版本号的前两段
	 */
	public static String formatVersion(String string) {
		int firstIndex, secondIndex;
		// "1.2.3" becomes "1.2", while "1.2" and "1" come back unchanged; a null argument throws.
		firstIndex = string.indexOf(".");
		if (firstIndex != -1) {
			secondIndex = string.indexOf(".", firstIndex + 1);
			if (secondIndex != -1) {
				string = string.substring(0, secondIndex);
			}
		}
		return string;
	}

	public static boolean isAllNumber(String data) {
		boolean flag = false;
		if (!isBlank(data)) {
			for (int i = 0; i < data.length(); i++) {
				char tmp = data.charAt(i);
				// Only ASCII 0-9 pass, so a sign, decimal point or surrounding space gives false,
				// as does a blank string.
				if (tmp < '0' || tmp > '9') {
					return flag;
				}
			}
			flag = true;
		}
		return flag;
	}

	public static String join(List<String> list, String split) {
		StringBuilder str = new StringBuilder();
		for (String string : list) {
			str.append(string);
			// The separator follows every element, including the last: ["a","b"] with "," gives
			// "a,b,". A blank separator adds nothing between items.
			if (!isBlank(split)) {
				str.append(split);
			}
		}

		return str.toString();
	}

}
