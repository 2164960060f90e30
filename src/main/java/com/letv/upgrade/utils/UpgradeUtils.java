/*
 * Static helpers for upgrades. They compare dotted version names, format dates, read the MAC
 * address as the terminal code, and build MD5 client and terminal ids from brand, series and a
 * unique part.
 */
package com.letv.upgrade.utils;

import com.letv.core.utils.StringUtils;
import com.letv.core.utils.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UpgradeUtils {

	private static final char CHAR_PADDING = '0';
	private static final int STR_LENGTH = 4;
	private static final char CHAR_SEPARATOR = '_';

	/**
	 * Example: "1.2" vs "1.2.1" ties on two parts and returns 2 - 3 = -1. A part that is not a
	 * whole number falls back to string order, so "1.a" < "1.b". Only the sign of the result
	 * matters.
	 */
	public static int compareVersion(String versionName1, String versionName2) {
		// Compares part by part, numbers as numbers, so "1.10" sorts after "1.9".
		String[] parts1 = versionName1.split("\\.");
		String[] parts2 = versionName2.split("\\.");
		for (int i = 0; i < parts1.length && i < parts2.length; i++) {
			int result;
			try {
				result = Long.valueOf(parts1[i]).compareTo(Long.valueOf(parts2[i]));
			} catch (NumberFormatException e) {
				result = parts1[i].compareTo(parts2[i]);
			}
			if (result != 0) {
				return result;
			}
		}
		return parts1.length - parts2.length;
	}

	public static String timeToStr(Date time) {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe to share.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		return df.format(time);
	}
	
	public static String getTerminalIdentifyCode() {
		return SystemUtil.getMacAddress();
	}
	
	/**
	 * Each part is made exactly 4 characters before hashing: "ab" becomes "ab00" and "phone"
	 * becomes "hone". A null part throws inside the try, so null is returned.
	 */
	public static String getClientUUID(String tBrand, String tSeries, String tUnique) {
		String uuid = null;
		try {
			uuid = StringUtils.md5Helper(
					getFixedLengthStr(tBrand, STR_LENGTH, CHAR_PADDING)
							+ getFixedLengthStr(tSeries, STR_LENGTH, CHAR_PADDING)
							+ getFixedLengthStr(tUnique, STR_LENGTH, CHAR_PADDING));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}
	
	/**
	 * The parts are joined with '_' as "brand_series_unique". A null part becomes the text "null"
	 * and does not fail.
	 */
	public static String getTerminalUUID(String tBrand, String tSeries, String tUnique) {
		String uuid = null;
		try {
			uuid = StringUtils.md5Helper(tBrand + CHAR_SEPARATOR + tSeries + CHAR_SEPARATOR + tUnique);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}

	/**
	 * Pads short strings on the right ("7" becomes "7000" for length 4) and keeps the last length
	 * characters of longer ones ("X1234" becomes "1234").
	 */
	private static String getFixedLengthStr(String str, int length, char padding) {
		int strLength = str.length();
		if (strLength < length) {
			for (int i = strLength; i < length; i ++) {
				str += padding;
			}
			return str;			
		} else {
			return str.substring(strLength - length, strLength);
		}
	}

}
