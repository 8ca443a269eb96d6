package com.obnotix.rbac.interfaces;

import com.obnotix.core.service.IGeneralTreeService;
import com.obnotix.rbac.domain.Authority;

/**
 * 自定义权限服务
 */
public interface IAuthorityService extends IGeneralTreeService<Authority> {

	/**
	 * 按ID取权限，ID为空时返回null
	 */
	Authority getAuthorityById(String id);

	/**
	 * 保存权限及其角色
	 * 
	 * @param roleIds 角色ID，逗号分隔
	 */
	Authority saveAuthority(String parentId, Authority authority, String roleIds);

	/**
	 * 删除权限(含下级)
	 */
	void deleteAuthorityByIds(String[] ids);

	/**
	 * 权限代码是否唯一，与原代码相同时视为唯一
	 */
	boolean isAuthorityCodeUnique(String code, String orgCode);
}
