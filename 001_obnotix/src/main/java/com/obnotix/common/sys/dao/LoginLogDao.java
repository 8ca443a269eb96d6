/*
 * Repository bean giving data access to login-log records keyed by Long id, with every operation
 * inherited from the generic entity DAO base.
 */
package com.obnotix.common.sys.dao;

import com.obnotix.common.sys.entitys.LoginLog;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * 登录日志DAO
 */
@Repository
public class LoginLogDao extends EntityDaoSupport<LoginLog, Long> {

	private static final long serialVersionUID = 1L;

}
