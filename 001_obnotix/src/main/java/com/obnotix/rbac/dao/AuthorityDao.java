/*
 * Repository bean for authority tree nodes keyed by String id, with tree-aware data access
 * inherited.
 */
package com.obnotix.rbac.dao;

import com.obnotix.core.dao.impl.TreeEntityDaoSupport;
import com.obnotix.rbac.domain.Authority;

import org.springframework.stereotype.Repository;

/**
 * 自定义权限DAO
 */
@Repository
public class AuthorityDao extends TreeEntityDaoSupport<Authority, String> {

	private static final long serialVersionUID = 1L;

}
