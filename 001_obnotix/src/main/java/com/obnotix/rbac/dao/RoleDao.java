/*
 * Repository bean for role records keyed by String id, with generic entity data access inherited.
 */
package com.obnotix.rbac.dao;

import com.obnotix.core.dao.impl.EntityDaoSupport;
import com.obnotix.rbac.domain.Role;

import org.springframework.stereotype.Repository;

/**
 * 角色DAO
 */
@Repository
public class RoleDao extends EntityDaoSupport<Role, String> {

	private static final long serialVersionUID = 1L;

}
