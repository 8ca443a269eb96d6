/*
 * Tree service for menu resources. Saving replaces a resource's roles from comma-separated IDs
 * before saveNode. Deleting removes each named resource with its whole subtree, deepest first, and
 * clears each node's user-favourite rows before the node itself.
 */
package com.obnotix.rbac.service.impl;

import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.service.impl.GeneralTreeServiceImpl;
import com.obnotix.rbac.dao.ResourceDao;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.interfaces.IResourceService;
import com.obnotix.rbac.interfaces.IRoleService;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 资源服务实现
 */
@Service
public class ResourceServiceImpl extends GeneralTreeServiceImpl<Resource, ResourceDao> implements IResourceService {

	@Autowired
	private IRoleService roleService;

	@Override
	public Resource getResourceById(String id) {
		return StringUtils.isBlank(id) ? null : findById(id);
	}

	@Override
	public Resource saveResource(String parentId, Resource resource, String roleIds) {
		resource.setRoles(roleService.findRolesByIds(roleIds));
		return saveNode(parentId, resource);
	}

	@Override
	public void deleteResourceByIds(String[] ids) {
		for (String id : ids) {
			Resource node = getResourceById(id);
			if (node != null) {
				deleteTree(node);
			}
		}
	}

	/**
	 * 先删下级再删本节点(一条语句删除整棵子树会违反上级外键)，并移出用户收藏
	 */
	private void deleteTree(Resource node) {
		// Iterates over a copy in case deleting a child changes the live collection. Children are
		// always removed before their parent row.
		for (AbstractTreeEntity<String> child : new ArrayList<AbstractTreeEntity<String>>(node.getChildren())) {
			deleteTree((Resource) child);
		}
		// Deletes favourite links first because the join table refers to the resource row. This
		// native statement bypasses the persistence context, so User.favourites sets already
		// loaded are not updated by it.
		getDefaultDAO().getEntityManager().createNativeQuery("DELETE FROM RBAC_USER_FAVOURITE WHERE resource_id = ?1")
				.setParameter(1, node.getId()).executeUpdate();
		deleteNodeById(node.getId());
	}
}
