package com.ixvetec.util;

import java.text.DateFormat;
import java.util.Date;

public class StringUtils {

	/**
	 * @return true for null or ""
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * @param dateline Unix seconds
	 * @return the date and time in the device's locale
	 */
	public static String formatDate(long dateline) {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(
				new Date(dateline * 1000L));
	}
}
