package com.obnotix.rbac.interfaces;

import com.obnotix.core.service.IGeneralTreeService;
import com.obnotix.rbac.domain.Resource;

/**
 * 资源服务
 */
public interface IResourceService extends IGeneralTreeService<Resource> {

	/**
	 * 按ID取资源，ID为空时返回null
	 */
	Resource getResourceById(String id);

	/**
	 * 保存资源及其角色
	 * 
	 * @param roleIds 角色ID，逗号分隔
	 */
	Resource saveResource(String parentId, Resource resource, String roleIds);

	/**
	 * 删除资源(含下级)，同时移出用户收藏
	 */
	void deleteResourceByIds(String[] ids);
}
