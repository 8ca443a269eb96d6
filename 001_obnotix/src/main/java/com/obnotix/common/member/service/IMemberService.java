package com.obnotix.common.member.service;

import com.obnotix.common.member.entity.Member;
import com.obnotix.common.member.enums.EMemberState;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.service.IGeneralService;

/**
 * 会员服务
 */
public interface IMemberService extends IGeneralService<Member> {

	/**
	 * 审核认证会员：保存认证信息，未认证的会员改为启用
	 * 
	 * @throws BusinessException 会员不存在或已注销
	 */
	boolean certification(Member member) throws BusinessException;

	/**
	 * 改变会员状态
	 * 
	 * @throws BusinessException 会员不存在或不允许该状态变更
	 */
	boolean setMemberState(String id, EMemberState state) throws BusinessException;
}
