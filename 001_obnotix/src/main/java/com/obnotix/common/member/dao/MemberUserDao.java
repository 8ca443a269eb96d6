/*
 * Repository for MemberUser entities with String ids; every data access method is inherited from
 * EntityDaoSupport.
 */
package com.obnotix.common.member.dao;

import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * 会员用户DAO
 */
@Repository
public class MemberUserDao extends EntityDaoSupport<MemberUser, String> {

	private static final long serialVersionUID = 1L;

}
