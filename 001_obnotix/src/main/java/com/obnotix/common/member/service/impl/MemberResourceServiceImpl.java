/*
 * Tree service for member resources that links each resource to roles through the role service and
 * deletes subtrees one node at a time. Saving resolves the comma-separated role IDs into a set
 * before passing the node to the inherited saveNode. The whole-tree read initializes every
 * children collection, so callers can walk the tree after the session has ended.
 */
package com.obnotix.common.member.service.impl;

import com.obnotix.common.member.dao.MemberResourceDao;
import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.common.member.service.IMemberResourceService;
import com.obnotix.common.member.service.IMemberRoleService;
import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.service.impl.GeneralTreeServiceImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 会员资源服务实现
 */
@Service
public class MemberResourceServiceImpl extends GeneralTreeServiceImpl<MemberResource, MemberResourceDao>
		implements IMemberResourceService {

	@Autowired
	private IMemberRoleService memberRoleService;

	@Override
	public MemberResource getResourceById(String id) {
		return StringUtils.isBlank(id) ? null : findById(id);
	}

	@Override
	public MemberResource saveResource(String parentId, MemberResource resource, String roleIds) {
		// A null, empty or all-comma roleIds yields an empty set, so saving then leaves the
		// resource with no roles.
		resource.setRoles(memberRoleService.findRolesByIds(roleIds));
		return saveNode(parentId, resource);
	}

	@Override
	public void deleteResourceByIds(String[] ids) {
		// IDs that are blank or match no resource are skipped without an error.
		for (String id : ids) {
			MemberResource node = getResourceById(id);
			if (node != null) {
				deleteTree(node);
			}
		}
	}

	/**
	 * 先删下级再删本节点(一条语句删除整棵子树会违反上级外键)
	 */
	private void deleteTree(MemberResource node) {
		// Iterates over a copy, so the live children collection is not traversed while nodes are
		// being removed; each child's subtree is gone before its parent is deleted.
		for (AbstractTreeEntity<String> child : new ArrayList<AbstractTreeEntity<String>>(node.getChildren())) {
			deleteTree((MemberResource) child);
		}
		deleteNodeById(node.getId());
	}

	@Override
	public List<MemberResource> getAllResourceAndChildren() {
		List<MemberResource> roots = query("SELECT e FROM MemberResource e WHERE e.parent IS NULL ORDER BY e.index, e.id");
		loadChildren(roots);
		return roots;
	}

	/**
	 * 加载整棵树的下级，供事务外使用
	 */
	private void loadChildren(Collection<? extends AbstractTreeEntity<String>> nodes) {
		for (AbstractTreeEntity<String> node : nodes) {
			Hibernate.initialize(node.getChildren());
			loadChildren(node.getChildren());
		}
	}
}
