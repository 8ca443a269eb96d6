/*
 * Repository for Member entities with String ids; every data access method comes from
 * EntityDaoSupport.
 */
package com.obnotix.common.member.dao;

import com.obnotix.common.member.entity.Member;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * 会员DAO
 */
@Repository
public class MemberDao extends EntityDaoSupport<Member, String> {

	private static final long serialVersionUID = 1L;

}
