/*
 * A Spring singleton registered as both session listener and binding listener, whose callbacks do
 * nothing and whose query methods return fixed values: empty strings, a zero count, false and a
 * new empty list.
 */
package com.obnotix.core.web.listener;

import com.obnotix.core.commons.ServicesFactory;
import com.obnotix.rbac.interfaces.ISessionLogin;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class OnlineUserBindingListener implements HttpSessionListener ,HttpSessionBindingListener{

	@Autowired
	private ISessionLogin sessionLogin;

	
	@Override
	public void valueBound(HttpSessionBindingEvent event) {
	}

	@Override
	public void valueUnbound(HttpSessionBindingEvent event) {
	}

	/**
	 * Falls back to a ServicesFactory lookup when the field was not injected, caching the bean for
	 * later calls.
	 */
	public ISessionLogin getSessionLogin() {
		if(sessionLogin==null){
			sessionLogin=ServicesFactory.getBean("sessionLogin");
		}
		return sessionLogin;
	}
	@Override
	public void sessionCreated(HttpSessionEvent se) {
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
	}
	
	public String getSessionidByUsername(String userName) {
		return "";
	}
	
	public String getSessionid() {
		return "";
	}
	
	/**
	 * Compares against getSessionid, so the result follows whatever that method returns.
	 */
	public boolean checkSessionid(String sessionid) {
		return getSessionid().equals(sessionid);
	}
	
	public int getCount() {
		return 0;
	}
	
	public boolean isAuthenticated(){
		return false;
	}
	
	public void logoutUser(String userName){
	}
	
	/**
	 * Builds a fresh list on each call, so changes made by callers are not kept.
	 */
	public List<String> getOnLineUser(){
		List<String> users=new ArrayList<String>();
		return users;
	}
}
