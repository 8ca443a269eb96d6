/*
 * Repository for DictZDY entities with Long ids; every data access method comes from
 * EntityDaoSupport.
 */
package com.obnotix.common.dict.dao;

import com.obnotix.common.dict.domain.DictZDY;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * 自定义字典DAO
 */
@Repository
public class DictZDYDao extends EntityDaoSupport<DictZDY, Long> {

	private static final long serialVersionUID = 1L;

}
