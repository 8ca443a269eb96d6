package com.obnotix.common.member.service;

import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.service.IGeneralService;

/**
 * 会员用户服务
 */
public interface IMemberUserService extends IGeneralService<MemberUser> {

	/**
	 * 会员的管理员用户，没有时返回null
	 */
	MemberUser getAdminUserByMemberId(String memberId);

	/**
	 * 保存用户及其角色
	 * 
	 * @param roleIds 角色ID，逗号分隔
	 */
	MemberUser saveUser(MemberUser user, String roleIds);

	/**
	 * 启用或停用会员用户
	 * 
	 * @throws BusinessException 用户不存在、已是该状态或所属会员未启用
	 */
	boolean startOrStopMemberUser(String id, boolean enable) throws BusinessException;

	/**
	 * 把密码重置为初始密码(配置项 INITIAL_PASSWORD)
	 * 
	 * @throws BusinessException 用户不存在或未配置初始密码
	 */
	void passwordReset(String id) throws BusinessException;
}
