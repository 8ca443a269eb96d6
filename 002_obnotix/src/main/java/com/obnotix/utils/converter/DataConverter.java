package com.obnotix.utils.converter;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts text, as written by toString(), back into a value of a given type.
 */
public class DataConverter {

	/** Date.toString(), then Timestamp.toString() (fraction ignored), then java.sql.Date.toString(). */
	private static final String[] DATE_PATTERNS = { "EEE MMM dd HH:mm:ss zzz yyyy", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd" };

	public DataConverter() {
	}

	/**
	 * Supports String, the primitives and their wrappers, BigDecimal and Date. Null, or empty
	 * text for a non-String type, gives null.
	 * 
	 * @throws IllegalArgumentException when the text does not parse, the type is not supported,
	 *             or a primitive would get null
	 */
	public Object convert(String value, Class<?> targetType) {
		if (targetType == String.class || targetType == Object.class) {
			return value;
		}
		if (value == null || value.trim().length() == 0) {
			if (targetType.isPrimitive()) {
				throw new IllegalArgumentException("No value for primitive " + targetType);
			}
			return null;
		}
		String v = value.trim();
		if (targetType == int.class || targetType == Integer.class) {
			return Integer.valueOf(v);
		}
		if (targetType == long.class || targetType == Long.class) {
			return Long.valueOf(v);
		}
		if (targetType == short.class || targetType == Short.class) {
			return Short.valueOf(v);
		}
		if (targetType == byte.class || targetType == Byte.class) {
			return Byte.valueOf(v);
		}
		if (targetType == double.class || targetType == Double.class) {
			return Double.valueOf(v);
		}
		if (targetType == float.class || targetType == Float.class) {
			return Float.valueOf(v);
		}
		if (targetType == boolean.class || targetType == Boolean.class) {
			return Boolean.valueOf(v);
		}
		if (targetType == char.class || targetType == Character.class) {
			return Character.valueOf(v.charAt(0));
		}
		if (targetType == BigDecimal.class) {
			return new BigDecimal(v);
		}
		if (targetType == Date.class) {
			return parseDate(v);
		}
		throw new IllegalArgumentException("Unsupported type " + targetType.getName());
	}

	private static Date parseDate(String value) {
		for (String pattern : DATE_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			Date date = format.parse(value, new ParsePosition(0));
			if (date != null) {
				return date;
			}
		}
		throw new IllegalArgumentException("Unparseable date: " + value);
	}
}
