/*
 * Role lookups for assignment: enabled roles ordered by name, and a role set built from a
 * comma-separated ID string as used by the tree services when saving.
 */
package com.obnotix.rbac.service.impl;

import com.obnotix.core.service.impl.GeneralServiceImpl;
import com.obnotix.rbac.dao.RoleDao;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.interfaces.IRoleService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 角色服务实现
 */
@Service
public class RoleServiceImpl extends GeneralServiceImpl<Role, RoleDao> implements IRoleService {

	@Override
	public List<Role> getAllRoleForRight() {
		return query("SELECT e FROM Role e WHERE e.enabled = ?1 ORDER BY e.name", new Object[] { Boolean.TRUE });
	}

	@Override
	public Set<Role> findRolesByIds(String roleIds) {
		Set<Role> roles = new HashSet<Role>();
		// StringUtils.split drops empty tokens and returns null for null input, so "a,,b" gives
		// two IDs and null or "" gives an empty set. Spaces are kept, so "a, b" looks up " b".
		String[] ids = StringUtils.split(roleIds, ",");
		if (ids != null && ids.length > 0) {
			roles.addAll(findByIds((Object[]) ids));
		}
		return roles;
	}
}
