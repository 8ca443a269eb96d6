/*
 * Applies member certification and state changes. Each operation loads the stored member, decides
 * from its state whether the transition is allowed, and otherwise throws BusinessException. A
 * blank or unknown ID fails as not found.
 */
package com.obnotix.common.member.service.impl;

import com.obnotix.common.member.dao.MemberDao;
import com.obnotix.common.member.entity.Member;
import com.obnotix.common.member.enums.EMemberState;
import com.obnotix.common.member.service.IMemberService;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 会员服务实现
 */
@Service
public class MemberServiceImpl extends GeneralServiceImpl<Member, MemberDao> implements IMemberService {

	/**
	 * 状态以库中为准(不取表单值)：未认证的改为启用，已注销的不能认证
	 */
	@Override
	public boolean certification(Member member) throws BusinessException {
		Member stored = member == null ? null : findMember(member.getId());
		if (stored == null) {
			throw new BusinessException("会员信息找不到！");
		}
		if (stored.getState() == EMemberState.CANCEL) {
			throw new BusinessException("已注销的会员不能审核认证");
		}
		// Only the stored state decides the outcome: stored UNCERTIFIED becomes ENABLE and stored
		// DISABLE stays DISABLE, whatever state the submitted object carried.
		member.setState(stored.getState() == EMemberState.UNCERTIFIED ? EMemberState.ENABLE : stored.getState());
		save(member);
		return true;
	}

	/**
	 * 允许：启用与停用互换，未认证、启用、停用的注销；其余(含改回未认证、重复操作、注销后变更)拒绝
	 */
	@Override
	public boolean setMemberState(String id, EMemberState state) throws BusinessException {
		Member member = findMember(id);
		if (member == null) {
			throw new BusinessException("会员信息找不到！");
		}
		EMemberState current = member.getState();
		// The checks run in this order, so a null target fails before the current state is
		// examined; e.g. ENABLE to ENABLE fails as a repeat, UNCERTIFIED to DISABLE fails, and
		// UNCERTIFIED to CANCEL succeeds.
		if (state == null || state == EMemberState.UNCERTIFIED) {
			throw new BusinessException("不能把会员改为未认证状态");
		}
		if (current == EMemberState.CANCEL) {
			throw new BusinessException("该会员已注销，不能再改变状态");
		}
		if (current == state) {
			throw new BusinessException(state == EMemberState.ENABLE ? "该会员已是启用状态" : "该会员已是停用状态");
		}
		if (current == EMemberState.UNCERTIFIED && state != EMemberState.CANCEL) {
			throw new BusinessException("该会员尚未审核认证，不能启用或停用");
		}
		member.setState(state);
		save(member);
		return true;
	}

	private Member findMember(String id) {
		return StringUtils.isBlank(id) ? null : findById(id);
	}
}
