package com.obnotix.rbac.interfaces;

import com.obnotix.core.commons.IClientInfo;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.rbac.domain.Resource;

import java.util.List;

/**
 * 登录、退出、密码与菜单服务
 */
public interface ISessionLogin {

	/**
	 * 登录：校验用户名、密码与启用状态，返回带用户(部门、角色、权限已加载)的客户端信息，并记录登录日志
	 * 
	 * @throws BusinessException 用户名或密码错误、用户已停用
	 */
	IClientInfo login(IClientInfo clientInfo) throws BusinessException;

	/**
	 * 退出：记录退出日志
	 */
	void logout(IClientInfo clientInfo);

	/**
	 * 修改密码(原密码不正确时抛出BaseException)
	 */
	void changePwd(String userName, String oldPassword, String newPassword);

	/**
	 * 校验密码
	 */
	boolean checkPwd(String userName, String password);

	/**
	 * 一级菜单(深度为0的资源，其下级已加载并按用户权限过滤)
	 */
	List<Resource> getPrimaryMenu(String userName);

	/**
	 * 菜单mid下用户可见的下级资源
	 */
	List<Resource> getSubmenu(String userName, String mid);

	/**
	 * 用户收藏的资源(快捷方式)
	 */
	List<Resource> queryPerFavByUserName(String userName);
}
