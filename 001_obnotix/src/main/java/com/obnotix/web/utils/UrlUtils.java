package com.obnotix.web.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * URL工具
 */
public class UrlUtils {

	/**
	 * The request path relative to the context, starting with "/", plus "?query" when there is
	 * one, e.g. "/manager/main.htm?x=1".
	 */
	public static String buildRequestUrl(HttpServletRequest request) {
		StringBuilder url = new StringBuilder(request.getServletPath());
		if (request.getPathInfo() != null) {
			url.append(request.getPathInfo());
		}
		// Without a servlet path (e.g. a mock request) the URI minus the context path is used.
		if (url.length() == 0) {
			url.append(request.getRequestURI().substring(request.getContextPath().length()));
		}
		if (request.getQueryString() != null) {
			url.append('?').append(request.getQueryString());
		}
		return url.toString();
	}
}
