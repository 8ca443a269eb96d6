/*
 * Repository for MemberDept tree entities with String ids; every data access method is inherited
 * from TreeEntityDaoSupport.
 */
package com.obnotix.common.member.dao;

import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.core.dao.impl.TreeEntityDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * 会员部门DAO
 */
@Repository
public class MemberDeptDao extends TreeEntityDaoSupport<MemberDept, String> {

	private static final long serialVersionUID = 1L;

}
