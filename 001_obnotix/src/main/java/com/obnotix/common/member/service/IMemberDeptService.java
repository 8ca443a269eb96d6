package com.obnotix.common.member.service;

import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.core.service.IGeneralTreeService;

/**
 * 会员部门服务
 */
public interface IMemberDeptService extends IGeneralTreeService<MemberDept> {

	/**
	 * 按ID取部门，ID为空时返回null
	 */
	MemberDept getDeptById(String id);
}
