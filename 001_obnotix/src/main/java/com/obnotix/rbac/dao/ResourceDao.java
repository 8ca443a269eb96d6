/*
 * Repository bean for resource tree nodes keyed by String id, with tree-aware data access
 * inherited.
 */
package com.obnotix.rbac.dao;

import com.obnotix.core.dao.impl.TreeEntityDaoSupport;
import com.obnotix.rbac.domain.Resource;

import org.springframework.stereotype.Repository;

/**
 * 资源DAO
 */
@Repository
public class ResourceDao extends TreeEntityDaoSupport<Resource, String> {

	private static final long serialVersionUID = 1L;

}
