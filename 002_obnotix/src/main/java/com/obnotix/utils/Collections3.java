package com.obnotix.utils;

import java.util.Collection;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Collection helpers.
 */
public final class Collections3 {

	private Collections3() {
	}

	/**
	 * Reads the named property (through its getter) of each element and joins the values with the
	 * separator. Null values give empty text; a null collection gives "".
	 */
	public static String extractToString(Collection<?> collection, String propertyName, String separator) {
		if (collection == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object obj : collection) {
			if (!first) {
				sb.append(separator);
			}
			first = false;
			try {
				Object value = PropertyUtils.getProperty(obj, propertyName);
				sb.append(value == null ? "" : value.toString());
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot read property " + propertyName, e);
			}
		}
		return sb.toString();
	}
}
