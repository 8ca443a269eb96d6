package com.obnotix.common.member.service;

import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.core.service.IGeneralTreeService;

import java.util.List;

/**
 * 会员资源服务
 */
public interface IMemberResourceService extends IGeneralTreeService<MemberResource> {

	/**
	 * 按ID取资源，ID为空时返回null
	 */
	MemberResource getResourceById(String id);

	/**
	 * 保存资源及其角色
	 * 
	 * @param roleIds 角色ID，逗号分隔
	 */
	MemberResource saveResource(String parentId, MemberResource resource, String roleIds);

	/**
	 * 删除资源(含下级)
	 */
	void deleteResourceByIds(String[] ids);

	/**
	 * 全部根资源，下级已加载
	 */
	List<MemberResource> getAllResourceAndChildren();
}
