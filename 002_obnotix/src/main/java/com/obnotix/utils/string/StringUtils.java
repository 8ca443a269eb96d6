package com.obnotix.utils.string;

/**
 * String helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * Lower-cases the first character only: "UserService" gives "userService". Null and "" are
	 * returned unchanged.
	 */
	public static String toLowerCaseFirstOne(String s) {
		if (s == null || s.length() == 0 || Character.isLowerCase(s.charAt(0))) {
			return s;
		}
		return Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}
}
