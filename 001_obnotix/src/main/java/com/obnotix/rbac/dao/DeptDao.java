/*
 * Repository bean for department tree nodes keyed by String id, with tree-aware data access
 * inherited.
 */
package com.obnotix.rbac.dao;

import com.obnotix.core.dao.impl.TreeEntityDaoSupport;
import com.obnotix.rbac.domain.Dept;

import org.springframework.stereotype.Repository;

/**
 * 部门DAO
 */
@Repository
public class DeptDao extends TreeEntityDaoSupport<Dept, String> {

	private static final long serialVersionUID = 1L;

}
