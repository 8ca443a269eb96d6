package com.obnotix.web.utils;

import java.util.UUID;

import javax.servlet.http.HttpSession;

/**
 * 表单防重复/跨站提交的Token，每个session一个。
 */
public class CSRFTokenManager {

	/** session中保存Token的属性名 */
	private static final String TOKEN_ATTRIBUTE = "CSRF_TOKEN";

	/**
	 * The session's token, created on first use. Without a session there is nothing to keep a
	 * token in, so "" is returned.
	 */
	public static String getTokenForSession(HttpSession session) {
		if (session == null) {
			return "";
		}
		String token = (String) session.getAttribute(TOKEN_ATTRIBUTE);
		if (token == null) {
			token = UUID.randomUUID().toString();
			session.setAttribute(TOKEN_ATTRIBUTE, token);
		}
		return token;
	}
}
