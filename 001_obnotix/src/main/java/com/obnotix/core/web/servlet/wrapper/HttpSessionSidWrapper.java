/*
 * Wraps a container HttpSession so that attribute reads, writes, removals and name listings go to
 * the SessionService singleton, keyed by the sid given at construction, instead of to the wrapped
 * session. Invalidation ends both the wrapped session and the stored data for that sid.
 */
package com.obnotix.core.web.servlet.wrapper;

import com.obnotix.core.web.cache.session.SessionService;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 包装HttpSession的实现，属性的读写都交给SessionService按sid处理，
 * 以实现统一管理session的目的。
 */
public class HttpSessionSidWrapper  extends HttpSessionWrapper{
	private static final Log logger = LogFactory
			.getLog(HttpSessionSidWrapper.class);

	/**
	 * session id
	 */
	private String sid = "";
	
	 /**
     * 构造方法
     * 
     * @param sid
     *            sessionId
     * @param session
     *            原本的session
     */
	public HttpSessionSidWrapper(String sid, HttpSession session) {
		super(session);
		this.sid = sid;
	}
	
	@Override
	public Enumeration<String> getAttributeNames()
	{
		// Names come from SessionService for this sid, not from the wrapped session.
		return SessionService.getInstance().getAttributeNames(sid);
	}
	 /**
     * {@inheritDoc}
     */
	@Override
	public Object getAttribute(String k)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("get session, key: " + k);
		}
		return SessionService.getInstance().getAttribute(sid, k);
	}

	  /**
     * {@inheritDoc}
     */
	@Override
	public void removeAttribute(String k) {
		SessionService.getInstance().removeAttribute(sid, k);
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void setAttribute(String k, Object v)
	{
		SessionService.getInstance().setAttribute(sid, k, v);
	}
	 /**
     * {@inheritDoc}
     */
	@Override
	public void invalidate()
	{
		// The wrapped session is invalidated first, then the sid's data is removed from
		// SessionService; both happen on every call.
		super.invalidate();
		SessionService.getInstance().removeSession(sid);
		if (logger.isDebugEnabled()) {
			logger.debug("clear session, sid: " + sid);
		}
	}
}
