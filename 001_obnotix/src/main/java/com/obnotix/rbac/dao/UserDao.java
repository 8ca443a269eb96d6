/*
 * Repository bean for user records keyed by String id, with generic entity data access inherited.
 */
package com.obnotix.rbac.dao;

import com.obnotix.core.dao.impl.EntityDaoSupport;
import com.obnotix.rbac.domain.User;

import org.springframework.stereotype.Repository;

/**
 * 用户DAO
 */
@Repository
public class UserDao extends EntityDaoSupport<User, String> {

	private static final long serialVersionUID = 1L;

}
