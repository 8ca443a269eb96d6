/*
 * Tree service for Authority nodes. Saving replaces a node's roles from a comma-separated ID list,
 * then stores the node through saveNode. Deleting removes each named node's subtree from the
 * bottom up, skipping blank or unknown IDs.
 */
package com.obnotix.rbac.service.impl;

import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.service.impl.GeneralTreeServiceImpl;
import com.obnotix.rbac.dao.AuthorityDao;
import com.obnotix.rbac.domain.Authority;
import com.obnotix.rbac.interfaces.IAuthorityService;
import com.obnotix.rbac.interfaces.IRoleService;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 自定义权限服务实现
 */
@Service
public class AuthorityServiceImpl extends GeneralTreeServiceImpl<Authority, AuthorityDao> implements IAuthorityService {

	@Autowired
	private IRoleService roleService;

	@Override
	public Authority getAuthorityById(String id) {
		return StringUtils.isBlank(id) ? null : findById(id);
	}

	@Override
	public Authority saveAuthority(String parentId, Authority authority, String roleIds) {
		// Replaces rather than merges: a null or empty roleIds leaves the authority with no roles.
		authority.setRoles(roleService.findRolesByIds(roleIds));
		return saveNode(parentId, authority);
	}

	@Override
	public void deleteAuthorityByIds(String[] ids) {
		for (String id : ids) {
			Authority node = getAuthorityById(id);
			if (node != null) {
				deleteTree(node);
			}
		}
	}

	/**
	 * 先删下级再删本节点(一条语句删除整棵子树会违反上级外键)
	 */
	private void deleteTree(Authority node) {
		// Walks a copy of the children in case deleting a child changes the live collection.
		// Example: a root with children A and B, where A has child C, is deleted in the order C,
		// A, B, root.
		for (AbstractTreeEntity<String> child : new ArrayList<AbstractTreeEntity<String>>(node.getChildren())) {
			deleteTree((Authority) child);
		}
		deleteNodeById(node.getId());
	}

	@Override
	public boolean isAuthorityCodeUnique(String code, String orgCode) {
		// A null code, or one equal to the record's current code, counts as unique, so re-saving
		// an unchanged record does not collide with itself.
		if (code == null || code.equals(orgCode)) {
			return true;
		}
		return isUnique(null, "code", code);
	}
}
