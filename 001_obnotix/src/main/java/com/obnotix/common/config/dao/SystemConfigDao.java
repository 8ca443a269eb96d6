/*
 * JPA DAO for SystemConfig rows with Long ids, all inherited from EntityDaoSupport.
 */
package com.obnotix.common.config.dao;

import com.obnotix.common.config.domain.SystemConfig;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * 系统配置DAO
 */
@Repository
public class SystemConfigDao extends EntityDaoSupport<SystemConfig, Long> {

	private static final long serialVersionUID = 1L;

}
