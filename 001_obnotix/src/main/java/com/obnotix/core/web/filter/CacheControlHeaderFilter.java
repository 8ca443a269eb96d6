/*
 * Servlet filter that passes a fixed expiry, read once at startup, to WebAppUtils.setExpiresHeader
 * for every response it handles, then continues the chain.
 */
package com.obnotix.core.web.filter;

import com.obnotix.web.utils.WebAppUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class CacheControlHeaderFilter implements Filter {
	private static final String PARAM_EXPIRES_SECONDS = "expiresSeconds";
	/**
	 * Seconds handed to WebAppUtils.setExpiresHeader for each response.
	 */
	private long expiresSeconds;
	@Override
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		WebAppUtils.setExpiresHeader((HttpServletResponse) res, expiresSeconds);
		chain.doFilter(req, res);
	}

	@Override
	public void init(FilterConfig filterConfig)  {
		String expiresSecondsParam = filterConfig.getInitParameter(PARAM_EXPIRES_SECONDS);
		if(expiresSecondsParam != null) {
			// A non-numeric value makes Long.valueOf throw NumberFormatException during init.
			expiresSeconds = Long.valueOf(expiresSecondsParam);
		} else { //默认一年
			// 3600 * 24 * 365 = 31,536,000 seconds; the long literal keeps the multiplication in
			// long arithmetic.
			expiresSeconds = 3600L * 24 * 365;
		}
	}

	@Override
	public void destroy() {

	}
}
