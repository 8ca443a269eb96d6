/*
 * JPA DAO for RfidConfig rows with Long ids, all inherited from EntityDaoSupport.
 */
package com.obnotix.common.config.dao;

import com.obnotix.common.config.domain.RfidConfig;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * RFID设备连接配置DAO
 */
@Repository
public class RfidConfigDao extends EntityDaoSupport<RfidConfig, Long> {

	private static final long serialVersionUID = 1L;

}
