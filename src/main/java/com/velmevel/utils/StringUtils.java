package com.velmevel.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class StringUtils {
	public static String nvl(String str) {
		return (str == null ? "" : str);
	}

	public static boolean isNotEmpty(String str) {
		return !nvl(str).equals("");
	}

	public static boolean isEmpty(String str) {
		return !isNotEmpty(str);
	}

	/**
	 * Replaces numeric references such as "&#65;" with "A". Digits running past five characters
	 * are cut at "…" or "..", and those forms are replaced too. tagConversion is applied last.
	 */
	public static String asciiToKorean(String value) {

		int from = 0;
		while (true) {
			int start = value.indexOf("&#", from);
			int end = value.indexOf(";", start);
			// With no "&#" left, start becomes larger than end, so the loop ends.
			if (start < 0) {
				start = 10000;
			}
			if (start < end) {
				String c = value.substring(start + 2, end);
				if (c.length() > 5) {
					if (c.contains("…")) {
						c = c.substring(0, c.indexOf("…"));
					} else if (c.contains("..")) {
						c = c.substring(0, c.indexOf(".."));
					}
				}
				if (StringUtils.isDigit(c)) {
					// The char cast keeps only the low 16 bits of the value.
					int cInt = Integer.valueOf(c);
					String converted = String.valueOf((char) cInt);
					value = value.replace("&#" + c + ";", converted).replace("&#" + c + "…", converted).replace("&#" + c + "..", converted);
				} else {
					// Not a decimal reference: it stays, and the search goes on after it.
					from = start + 2;
				}
			} else {
				break;
			}
		}

		return tagConversion(value);
	}

	public static String tagConversion(String value) {
		while (value.contains("&lt;")) {
			value = value.replace("&lt;", "<");
		}
		while (value.contains("&gt;")) {
			value = value.replace("&gt;", ">");
		}
		while (value.contains("&nbsp;")) {
			value = value.replace("&nbsp;", " ");
		}
		// "&amp;" is decoded last, so "&amp;lt;" ends as "&lt;" and not "<".
		while (value.contains("&amp;")) {
			value = value.replace("&amp;", "&");
		}
		return value;
	}

	public static String getStackTrace(Throwable aThrowable) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}

	/**
	 * Returns the text between the first fromStr and the next toStr after it, or null if either is
	 * missing. For example, "[", "]", "a[bc]d" gives "bc".
	 */
	public static String subString(String fromStr, String toStr, String txt) {
		int start = txt.indexOf(fromStr);
		int end = txt.indexOf(toStr, start + fromStr.length());
		if (start < end && start >= 0 && end >= 0) {
			return txt.substring(start + fromStr.length(), end);
		}

		return null;
	}

	/**
	 * True only for text that Integer.valueOf accepts, so a leading sign passes and values beyond
	 * the int range fail.
	 */
	public static boolean isDigit(String txt) {
		boolean result = false;
		if (StringUtils.isEmpty(txt) == false) {
			try {
				Integer.valueOf(txt);
				result = true;
			} catch (Exception e) {
			}
		}

		return result;
	}

}
