/*
 * Converts loosely typed values, such as parsed JSON numbers or text, to primitives through one
 * BigDecimal parser, and formats timestamps in the default locale.
 */
package com.calbedor.tools;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lenient number conversions and date formatting.
 */
public class CommonUtility {

	/** The current time formatted with a SimpleDateFormat pattern. */
	public static String getDTCurrentTimeString(String pattern) {
		return getDTTimeString(System.currentTimeMillis(), pattern);
	}

	/** The current time as "yyyy-MM-dd HH:mm:ss". */
	public static String getDTCurrentTimeFullString() {
		return getDTCurrentTimeString("yyyy-MM-dd HH:mm:ss");
	}

	/** A millisecond timestamp formatted with a SimpleDateFormat pattern. */
	public static String getDTTimeString(long millis, String pattern) {
		// A new SimpleDateFormat is made on every call because the class is not thread-safe, and a
		// shared instance would need locking.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * Parses numeric text such as "12", "7.0" or "1.384E12"; null or bad text gives null.
	 */
	private static BigDecimal toDecimal(Object value) {
		if (value == null) {
			return null;
		}
		try {
			// BigDecimal accepts decimal points and exponents, so "1.384E12" parses where
			// Long.parseLong would fail; surrounding spaces are trimmed first.
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The object as an int (Integer, Double, numeric text); 0 when it is not a number. */
	public static int ObjectToInt(Object value) {
		if (value instanceof Number) {
			// Number values use Java's narrowing conversion, so 7.9 gives 7 and a Long beyond int
			// range keeps only its low 32 bits.
			return ((Number) value).intValue();
		}
		BigDecimal d = toDecimal(value);
		// BigDecimal.intValue drops the fraction, so "7.9" gives 7, and text too large for an int
		// also keeps only its low 32 bits.
		return d == null ? 0 : d.intValue();
	}

	/** The object as a long (Long, Double, numeric text); 0 when it is not a number. */
	public static long ObjectToLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		BigDecimal d = toDecimal(value);
		return d == null ? 0 : d.longValue();
	}

	/** The text as a long, accepting decimal and exponent forms; 0 when it is not a number. */
	public static long StrToLong(String value) {
		BigDecimal d = toDecimal(value);
		return d == null ? 0 : d.longValue();
	}

	/** The text as a float; 0 when it is not a number. */
	public static float StrToFloat(String value) {
		BigDecimal d = toDecimal(value);
		return d == null ? 0 : d.floatValue();
	}
}
