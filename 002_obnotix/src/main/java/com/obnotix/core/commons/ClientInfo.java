/*
 * Holds what is known about one client across a login. The four-argument constructor is for a
 * login attempt: it also keeps the password and the session id the client sent before logging in.
 * The two-argument constructor sets only the name and IP. user, roles, resources, the department
 * and module fields, region and sessionId stay null until something sets them after login.
 * userData carries any further values under arbitrary keys.
 */
package com.obnotix.core.commons;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录客户端信息：登录名、客户端IP、会话及登录后填入的用户、部门、角色和资源
 */
public class ClientInfo implements IClientInfo {

	private static final long serialVersionUID = 2916344436227470434L;

	/**
	 * A HashMap, so a null key is allowed and a repeated key replaces the earlier value.
	 */
	private Map<Object, Object> userData = new HashMap<Object, Object>();
	private Object user;
	private Collection<?> roles;
	private Collection<?> resources;
	private String client;
	private String userCode;
	private String moduleName;
	private String userId;
	private String userName;
	private String deptId;
	private String deptCode;
	private String deptName;
	private String moduleId;
	private String region;
	/**
	 * Kept apart from oldSessionId: one holds the id the client sent before login, the other is
	 * set separately through setSessionId.
	 */
	private String sessionId;
	private String oldSessionId;
	private String password;

	/**
	 * @param userName 登录名
	 * @param password 密码
	 * @param clientIp 客户端IP
	 * @param sessionCookie 登录前的会话ID
	 */
	public ClientInfo(String userName, String password, String clientIp, String sessionCookie) {
		// Delegating first sets userName, userCode and client. Only the login-attempt fields are
		// added here.
		this(userName, clientIp);
		this.password = password;
		this.oldSessionId = sessionCookie;
	}

	public ClientInfo(String userName, String clientIp) {
		this.userName = userName;
		// userCode starts as the login name. A later setUserName does not change it; only
		// setUserCode does.
		this.userCode = userName;
		this.client = clientIp;
	}

	public void addUserData(Object key, Object value) {
		userData.put(key, value);
	}

	public Object getUserData(Object key) {
		// Returns null both for a key never added and for a key stored with a null value.
		return userData.get(key);
	}

	public void setUser(Object user) {
		this.user = user;
	}

	public Object getUser() {
		return user;
	}

	public void setRoles(Collection<?> roles) {
		// The caller's collection is kept by reference, so later changes the caller makes to it
		// show through getRoles.
		this.roles = roles;
	}

	public Collection<?> getRoles() {
		return roles;
	}

	public void setResources(Collection<?> resources) {
		this.resources = resources;
	}

	public Collection<?> getResources() {
		return resources;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getOldSessionId() {
		return oldSessionId;
	}

	public void setOldSessionId(String oldSessionId) {
		this.oldSessionId = oldSessionId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
