/*
 * Tree service for departments. Saving replaces a department's roles from comma-separated IDs,
 * then stores the department through saveNode. Deleting removes only departments with no child
 * departments and no users.
 */
package com.obnotix.rbac.service.impl;

import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.service.impl.GeneralTreeServiceImpl;
import com.obnotix.rbac.dao.DeptDao;
import com.obnotix.rbac.domain.Dept;
import com.obnotix.rbac.interfaces.IDeptService;
import com.obnotix.rbac.interfaces.IRoleService;
import com.obnotix.rbac.interfaces.IUserService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 部门服务实现
 */
@Service
public class DeptServiceImpl extends GeneralTreeServiceImpl<Dept, DeptDao> implements IDeptService {

	@Autowired
	private IRoleService roleService;

	@Autowired
	private IUserService userService;

	@Override
	public Dept getDeptById(String id) {
		return StringUtils.isBlank(id) ? null : findById(id);
	}

	@Override
	public Dept saveDept(String parentId, Dept dept, String roleIds) {
		dept.setRoles(roleService.findRolesByIds(roleIds));
		return saveNode(parentId, dept);
	}

	@Override
	public void deleteDeptByIds(String[] ids) throws BusinessException {
		// Checks every ID before deleting any, so one blocked department rejects the whole batch
		// and nothing is removed. A parent and its child passed together are also rejected,
		// because at check time the parent still has the child.
		for (String id : ids) {
			if (getCount("WHERE e.parent.id = ?1", new Object[] { id }) != 0) {
				throw new BusinessException("该部门下还有下级部门，不能删除");
			}
			if (userService.getCount("WHERE e.dept.id = ?1", new Object[] { id }) != 0) {
				throw new BusinessException("该部门下还有用户，不能删除");
			}
		}
		for (String id : ids) {
			deleteNodeById(id);
		}
	}
}
