/*
 * Common view of a logged-in user: id, names and per-method access rights.
 */
package com.obnotix.rbac.domain;

import java.util.Map;

/**
 * 登录用户(运营管理用户与会员用户)的公共接口
 */
public interface IUser {

	String getId();

	String getUserName();

	String getTrueName();

	/**
	 * 用户的访问权限，键为控制器类全名+方法名(无分隔符)
	 */
	Map<String, IAcl> getAclsForRight();
}
