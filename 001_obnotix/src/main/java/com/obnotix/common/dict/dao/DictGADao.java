/*
 * Repository for DictGA entities with Long ids; every data access method comes from
 * EntityDaoSupport.
 */
package com.obnotix.common.dict.dao;

import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * 公安标准字典DAO
 */
@Repository
public class DictGADao extends EntityDaoSupport<DictGA, Long> {

	private static final long serialVersionUID = 1L;

}
