package com.obnotix.rbac.interfaces;

import com.obnotix.core.service.IGeneralService;
import com.obnotix.rbac.domain.Role;

import java.util.List;
import java.util.Set;

/**
 * 角色服务
 */
public interface IRoleService extends IGeneralService<Role> {

	/**
	 * 可授权的角色(已启用，按名称排序)
	 */
	List<Role> getAllRoleForRight();

	/**
	 * 按逗号分隔的ID取角色，ID为空时返回空集合
	 */
	Set<Role> findRolesByIds(String roleIds);
}
