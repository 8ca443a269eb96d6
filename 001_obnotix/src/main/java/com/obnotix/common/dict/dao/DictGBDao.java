/*
 * Repository for DictGB entities with Long ids; every data access method comes from
 * EntityDaoSupport.
 */
package com.obnotix.common.dict.dao;

import com.obnotix.common.dict.domain.DictGB;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * 国家标准字典DAO
 */
@Repository
public class DictGBDao extends EntityDaoSupport<DictGB, Long> {

	private static final long serialVersionUID = 1L;

}
