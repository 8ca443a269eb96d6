package com.obnotix.rbac.interfaces;

import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.service.IGeneralTreeService;
import com.obnotix.rbac.domain.Dept;

/**
 * 部门服务
 */
public interface IDeptService extends IGeneralTreeService<Dept> {

	/**
	 * 按ID取部门，ID为空时返回null
	 */
	Dept getDeptById(String id);

	/**
	 * 保存部门及其角色
	 * 
	 * @param roleIds 角色ID，逗号分隔
	 */
	Dept saveDept(String parentId, Dept dept, String roleIds);

	/**
	 * 删除部门
	 * 
	 * @throws BusinessException 部门下还有下级部门或用户
	 */
	void deleteDeptByIds(String[] ids) throws BusinessException;
}
