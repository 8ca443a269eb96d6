/*
 * Spring repository for `AclClass` entities with String ids; every operation is inherited from
 * `EntityDaoSupport`.
 */
package com.obnotix.common.acl.dao;

import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * 访问控制类DAO
 */
@Repository
public class AclClassDao extends EntityDaoSupport<AclClass, String> {

	private static final long serialVersionUID = 1L;

}
