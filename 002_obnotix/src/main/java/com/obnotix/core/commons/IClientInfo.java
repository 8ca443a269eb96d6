package com.obnotix.core.commons;

import java.io.Serializable;
import java.util.Collection;

/**
 * 客户端信息接口
 * 
 */
public interface IClientInfo extends Serializable{

	/**
	 * 添加用户数据
	 * @param key 要保存的键
	 * @param value 要保存的值
	 */
	public void addUserData(Object key, Object value);
	
	/**
	 * 获取用户数据
	 * @param key 要获取的键
	 * @return 值
	 */
	public Object getUserData(Object key);
	
	/**
	 * 设置用户（业务数据）
	 * @param user 用户
	 */
	public void setUser(Object user);
	
	/**
	 * 获取用户（业务数据）
	 * @return 用户
	 */
	public Object getUser();

	/**
	 * 设置用户角色
	 * @param roles 用户角色
	 */
	public void setRoles(Collection<?> roles);
	/**
	 * 获取用户角色
	 * @return roles 用户角色
	 */
	public Collection<?> getRoles();
	
	
	/**
	 * 设置权限集合
	 * @param resources 权限集合
	 */
	public void setResources(Collection<?> resources);
	
	/**
	 * 获取权限集合
	 * @return 权限集合
	 */
	public Collection<?> getResources();
	
	/**
	 * 获取登录客户端IP
	 * @return
	 */
	public String getClient();
	
	/**
	 * 设置登录客户端IP
	 * @param client
	 */
	public void setClient(String client);
	
	/**
	 * 获取用户代码
	 * @return
	 */
	public String getUserCode();
	
	/**
	 * 设置用户代码
	 * @param userCode
	 */
	public void setUserCode(String userCode);
	
	/**
	 * 获取模块名称
	 * @return
	 */
	public String getModuleName();
	
	/**
	 * 设置模块名称
	 * @param moduleName
	 */
	public void setModuleName(String moduleName);
	
	/**
	 * 获取用户ID
	 * @return
	 */
	public String getUserId();
	
	/**
	 * 设置用户ID
	 * @param userId
	 */
	public void setUserId(String userId);
	
	/**
	 * 获取用户名称
	 * @return userName
	 */
	public String getUserName();
	
	/**
	 * 设置用户名称
	 * @param userName
	 */
	public void setUserName(String userName);
	
	/**
	 * 获取部门ID
	 * @return
	 */
	public String getDeptId();
	
	/**
	 * 设置部门ID
	 * @param deptId
	 */
	public void setDeptId(String deptId);
	
	/**
	 * 获取部门代码
	 * @return
	 */
	public String getDeptCode();
	
	/**
	 * 设置部门代码
	 * @param deptCode
	 */
	public void setDeptCode(String deptCode);
	
	/**
	 * 获取部门名称
	 * @return
	 */
	public String getDeptName();
	
	/**
	 * 设置部门名称
	 * @param deptName
	 */
	public void setDeptName(String deptName);
	
	/**
	 * 获取模块ID
	 * @return
	 */
	public String getModuleId();
	
	/**
	 * 设置模块ID
	 * @param moduleId
	 */
	public void setModuleId(String moduleId);
	
	/**
	 * 获取区划 
	 * @return
	 */
	public String getRegion();
	
	/**
	 * 设置区划
	 * @param region
	 */
	public void setRegion(String region);
	
	/**
	 * 设置 客户端登录和测量数应用数据连接的会话ID
	 * @param sessionId
	 */
	public void setSessionId(String sessionId);
	
	/**
	 * 获取 客户端登录和测量数应用数据连接的会话ID
	 * @return
	 */
	public String getSessionId();
	
	/**
	 * 客户端用户登录前由服务端分配的sessionId（未登录的SessionId）
	 * @param oldSessionId
	 */
	public void setOldSessionId(String oldSessionId);
	/**
	 * 获取用户登录前由服务端分配的sessionId（未登录的SessionId）
	 * @return
	 */
	public String getOldSessionId();
	
	
	/**
	 * 获取口令
	 * @return
	 */
	public String getPassword();
	
	/**
	 * 口令
	 * @param password 口令
	 */
	public void setPassword(String password);
}
