/*
 * Repository for MemberResource tree entities with String ids; every data access method is
 * inherited from TreeEntityDaoSupport.
 */
package com.obnotix.common.member.dao;

import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.core.dao.impl.TreeEntityDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * 会员资源DAO
 */
@Repository
public class MemberResourceDao extends TreeEntityDaoSupport<MemberResource, String> {

	private static final long serialVersionUID = 1L;

}
