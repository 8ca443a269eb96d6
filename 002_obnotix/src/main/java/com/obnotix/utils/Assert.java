package com.obnotix.utils;

/**
 * Argument checks that throw {@link IllegalArgumentException} on failure.
 */
public final class Assert {

	private Assert() {
	}

	public static void notNull(Object object, String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Fails for null, empty or whitespace-only text.
	 */
	public static void hasText(String text, String message) {
		if (text == null || text.trim().length() == 0) {
			throw new IllegalArgumentException(message);
		}
	}
}
