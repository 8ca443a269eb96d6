/*
 * Holds an immutable, serializable right for one controller method in a logged-in user's
 * aclsForRight map. It carries the granted code and the method's single flag, as built by
 * SessionLoginImpl.putAcl.
 */
package com.obnotix.rbac.domain;

import com.obnotix.core.enums.ERightCode;

import java.io.Serializable;

/**
 * 登录时算出的用户权限(存于会话，非实体)
 */
public class UserAcl implements IAcl, Serializable {

	private static final long serialVersionUID = 1L;

	private final ERightCode rightCode;

	private final boolean single;

	public UserAcl(ERightCode rightCode, boolean single) {
		this.rightCode = rightCode;
		this.single = single;
	}

	@Override
	public ERightCode getRightCode() {
		return rightCode;
	}

	@Override
	public boolean isSingle() {
		return single;
	}
}
