/*
 * Pass-through HttpSession decorator: each method forwards to the session given at construction
 * and returns its result unchanged. A subclass therefore overrides only the calls it wants to
 * change and inherits the rest. The deprecated members, namely the session context and the value
 * methods, are forwarded as well so that the whole interface is implemented, and the class-level
 * suppression silences their deprecation warnings.
 */
package com.obnotix.core.web.servlet.wrapper;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * HttpSession的包装类，所有方法都委托给被包装的session，供子类覆盖。
 */
@SuppressWarnings("deprecation")
public class HttpSessionWrapper implements HttpSession {

	/**
	 * Never reassigned; if null was passed in, the first forwarded call throws
	 * NullPointerException.
	 */
	private final HttpSession session;

	public HttpSessionWrapper(HttpSession session) {
		this.session = session;
	}

	@Override
	public long getCreationTime() {
		return session.getCreationTime();
	}

	@Override
	public String getId() {
		return session.getId();
	}

	@Override
	public long getLastAccessedTime() {
		return session.getLastAccessedTime();
	}

	@Override
	public ServletContext getServletContext() {
		return session.getServletContext();
	}

	@Override
	public void setMaxInactiveInterval(int interval) {
		session.setMaxInactiveInterval(interval);
	}

	@Override
	public int getMaxInactiveInterval() {
		return session.getMaxInactiveInterval();
	}

	@Override
	public HttpSessionContext getSessionContext() {
		return session.getSessionContext();
	}

	@Override
	public Object getAttribute(String name) {
		return session.getAttribute(name);
	}

	/**
	 * getValue, getValueNames, putValue and removeValue go straight to the wrapped session rather
	 * than through this class's attribute methods. A subclass that overrides only getAttribute,
	 * setAttribute and the like therefore does not change these legacy calls.
	 */
	@Override
	public Object getValue(String name) {
		return session.getValue(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		return session.getAttributeNames();
	}

	@Override
	public String[] getValueNames() {
		return session.getValueNames();
	}

	@Override
	public void setAttribute(String name, Object value) {
		session.setAttribute(name, value);
	}

	@Override
	public void putValue(String name, Object value) {
		session.putValue(name, value);
	}

	@Override
	public void removeAttribute(String name) {
		session.removeAttribute(name);
	}

	@Override
	public void removeValue(String name) {
		session.removeValue(name);
	}

	@Override
	public void invalidate() {
		// Invalidates the wrapped container session itself.
		session.invalidate();
	}

	@Override
	public boolean isNew() {
		return session.isNew();
	}
}
