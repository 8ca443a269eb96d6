/*
 * Receives session creation and destruction events and takes no action on either.
 */
package com.obnotix.core.web.listener;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * 此类为所有用户的session监听类
 *
 */
public class SystemSessionListener implements HttpSessionListener {


	@Override
	public void sessionCreated(HttpSessionEvent se) {
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
	}
}
