package com.obnotix.core.web.filter;

import com.obnotix.core.web.cache.session.SessionService;
import com.obnotix.core.web.servlet.wrapper.HttpSessionSidWrapper;
import com.obnotix.web.utils.WebAppUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 统一session过滤器：以Cookie中的sid为键，session属性存放在缓存(ehcache/memcached)中。
 */
public class MemcachedSessionFilter implements Filter {

	/** 存放sid的Cookie名 */
	public static final String SESSION_ID = "SESSION_ID";

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		String sid = WebAppUtils.getCookieByName(request, SESSION_ID);
		// Only ids of the form this filter issues are accepted; anything else gets a fresh one.
		if (sid == null || !sid.matches("[0-9a-f]{32}")) {
			sid = newSid((HttpServletResponse) res);
		}
		chain.doFilter(new SidRequestWrapper(request, (HttpServletResponse) res, sid), res);
	}

	/**
	 * A fresh random sid, sent to the client in the SESSION_ID cookie.
	 */
	private static String newSid(HttpServletResponse response) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		Cookie cookie = new Cookie(SESSION_ID, sid);
		cookie.setPath("/");
		cookie.setHttpOnly(true);
		response.addCookie(cookie);
		return sid;
	}

	@Override
	public void destroy() {
	}

	/**
	 * Hands out the container session wrapped so that its attributes live under the sid.
	 */
	private static class SidRequestWrapper extends HttpServletRequestWrapper {
		private final HttpServletResponse response;
		private String sid;

		SidRequestWrapper(HttpServletRequest request, HttpServletResponse response, String sid) {
			super(request);
			this.response = response;
			this.sid = sid;
		}

		/**
		 * Gives the session a new sid (and the container session a new id): the attributes move to
		 * the new sid, the old sid's session is removed and the new sid is sent in the cookie.
		 */
		@Override
		public String changeSessionId() {
			HttpSession old = getSession();
			String oldSid = sid;
			sid = newSid(response);
			HttpSession renewed = getSession();
			for (String name : Collections.list(old.getAttributeNames())) {
				renewed.setAttribute(name, old.getAttribute(name));
			}
			SessionService.getInstance().removeSession(oldSid);
			return super.changeSessionId();
		}

		@Override
		public HttpSession getSession() {
			return getSession(true);
		}

		@Override
		public HttpSession getSession(boolean create) {
			// null when create is false and the container has no session yet.
			HttpSession session = super.getSession(create);
			return session == null ? null : new HttpSessionSidWrapper(sid, session);
		}
	}
}
