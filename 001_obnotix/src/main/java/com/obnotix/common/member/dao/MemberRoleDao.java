/*
 * Repository for MemberRole entities with String ids; every data access method is inherited from
 * EntityDaoSupport.
 */
package com.obnotix.common.member.dao;

import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * 会员角色DAO
 */
@Repository
public class MemberRoleDao extends EntityDaoSupport<MemberRole, String> {

	private static final long serialVersionUID = 1L;

}
