/*
 * Tree service for member departments; beyond the inherited tree operations it adds only a lookup
 * that returns null for a null, empty or whitespace-only ID instead of querying.
 */
package com.obnotix.common.member.service.impl;

import com.obnotix.common.member.dao.MemberDeptDao;
import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.common.member.service.IMemberDeptService;
import com.obnotix.core.service.impl.GeneralTreeServiceImpl;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 会员部门服务实现
 */
@Service
public class MemberDeptServiceImpl extends GeneralTreeServiceImpl<MemberDept, MemberDeptDao> implements IMemberDeptService {

	@Override
	public MemberDept getDeptById(String id) {
		return StringUtils.isBlank(id) ? null : findById(id);
	}
}
