/*
 * Manages member users: role assignment on save, enabling and disabling, and password reset.
 * Lookups by ID go through one helper that throws BusinessException when the ID is blank or
 * matches no user. Roles are resolved through the role service from a comma-separated string.
 */
package com.obnotix.common.member.service.impl;

import com.obnotix.common.member.dao.MemberUserDao;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.enums.EMemberState;
import com.obnotix.common.member.service.IMemberRoleService;
import com.obnotix.common.member.service.IMemberUserService;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.service.impl.GeneralServiceImpl;
import com.obnotix.system.web.dd.DataDict;

import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 会员用户服务实现
 */
@Service
public class MemberUserServiceImpl extends GeneralServiceImpl<MemberUser, MemberUserDao> implements IMemberUserService {

	@Autowired
	private IMemberRoleService memberRoleService;

	@Override
	public MemberUser getAdminUserByMemberId(String memberId) {
		if (StringUtils.isBlank(memberId)) {
			return null;
		}
		// When several admin users exist, the first by user name is returned.
		List<MemberUser> users = query("SELECT e FROM MemberUser e WHERE e.member.id = ?1 AND e.admin = ?2 ORDER BY e.userName",
				new Object[] { memberId, Boolean.TRUE });
		return users == null || users.isEmpty() ? null : users.get(0);
	}

	@Override
	public MemberUser saveUser(MemberUser user, String roleIds) {
		// A null or empty roleIds clears the user's roles.
		user.setRoles(memberRoleService.findRolesByIds(roleIds));
		return save(user);
	}

	/**
	 * 已是目标状态的不能重复操作；所属会员不是启用状态时不能启用用户
	 */
	@Override
	public boolean startOrStopMemberUser(String id, boolean enable) throws BusinessException {
		MemberUser user = findUser(id);
		if (user.isEnabled() == enable) {
			throw new BusinessException(enable ? "该会员用户已是启用状态" : "该会员用户已是停用状态");
		}
		// Member state is checked only when enabling. A user with no member can be enabled, and
		// disabling never depends on the member; a member that is UNCERTIFIED or DISABLE gets the
		// not-enabled message.
		if (enable && user.getMember() != null) {
			EMemberState state = user.getMember().getState();
			if (state == EMemberState.CANCEL) {
				throw new BusinessException("所属会员已注销，不能启用该会员用户");
			}
			if (state != EMemberState.ENABLE) {
				throw new BusinessException("所属会员未启用，不能启用该会员用户");
			}
		}
		user.setEnabled(enable);
		save(user);
		return true;
	}

	@Override
	public void passwordReset(String id) throws BusinessException {
		MemberUser user = findUser(id);
		// The configured value is stored as its lowercase MD5 hex digest. A missing or empty
		// setting throws before anything changes.
		String password = DataDict.getString("INITIAL_PASSWORD");
		if (StringUtils.isEmpty(password)) {
			throw new BusinessException("未配置初始密码，不能重置");
		}
		user.setPassword(DigestUtils.md5Hex(password));
		save(user);
	}

	private MemberUser findUser(String id) throws BusinessException {
		MemberUser user = StringUtils.isBlank(id) ? null : findById(id);
		if (user == null) {
			throw new BusinessException("会员用户信息找不到！");
		}
		return user;
	}
}
