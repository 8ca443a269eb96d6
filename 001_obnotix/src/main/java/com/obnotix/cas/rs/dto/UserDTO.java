/*
 * Carries username, current password and new password for the user service; Jackson serializes it
 * through its getters, giving the JSON fields username, password and newpassword.
 */
package com.obnotix.cas.rs.dto;

import java.io.Serializable;

/**
 * 远程用户资源服务的用户数据：用户名、（旧）密码、新密码。以JSON发送。
 */
public class UserDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String password;
	private String newpassword;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNewpassword() {
		return newpassword;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}
}
