package com.obnotix.core.query;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * One query condition: property, match type and value.
 * <p>
 * Request parameters follow the form {@code filter_<MATCH><TYPE>_<property>}, for example
 * {@code filter_LIKES_name}. MATCH is a {@link MatchType} name; TYPE is S (String), I (Integer),
 * L (Long), N (Double), D (Date, yyyy-MM-dd) or B (Boolean).
 * </p>
 */
public class PropertyFilter {

	/**
	 * Comparison used by a filter.
	 */
	public enum MatchType {
		EQ, NE, LIKE, LT, GT, LE, GE
	}

	private final String propertyName;
	private final Object value;
	private final MatchType matchType;

	public PropertyFilter(String propertyName, Object value, MatchType matchType) {
		this.propertyName = checkName(propertyName);
		this.value = value;
		this.matchType = matchType;
	}

	/**
	 * @param filterName the parameter name without "filter_", e.g. "LIKES_name"
	 * @param value the raw text, converted to the type the name gives
	 * @throws IllegalArgumentException when the name or the value does not parse
	 */
	public PropertyFilter(String filterName, String value) {
		int sep = filterName == null ? -1 : filterName.indexOf('_');
		if (sep < 2) {
			throw new IllegalArgumentException("Bad filter name: " + filterName);
		}
		String match = filterName.substring(0, sep - 1);
		char type = filterName.charAt(sep - 1);
		try {
			this.matchType = MatchType.valueOf(match);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Bad match type in filter name: " + filterName);
		}
		this.propertyName = checkName(filterName.substring(sep + 1));
		this.value = convert(type, value, filterName);
	}

	public String getPropertyName() {
		return propertyName;
	}

	public Object getValue() {
		return value;
	}

	public MatchType getMatchType() {
		return matchType;
	}

	/**
	 * Property names go into the query text, so only dotted identifiers are accepted.
	 */
	private static String checkName(String name) {
		if (name == null || !name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
			throw new IllegalArgumentException("Bad property name: " + name);
		}
		return name;
	}

	private static Object convert(char type, String value, String filterName) {
		if (value == null) {
			return null;
		}
		switch (type) {
		case 'S':
			return value;
		case 'I':
			return Integer.valueOf(value.trim());
		case 'L':
			return Long.valueOf(value.trim());
		case 'N':
			return Double.valueOf(value.trim());
		case 'B':
			return Boolean.valueOf(value.trim());
		case 'D':
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			format.setLenient(false);
			try {
				return format.parse(value.trim());
			} catch (ParseException e) {
				throw new IllegalArgumentException("Bad date for " + filterName + ": " + value);
			}
		default:
			throw new IllegalArgumentException("Bad value type in filter name: " + filterName);
		}
	}
}
