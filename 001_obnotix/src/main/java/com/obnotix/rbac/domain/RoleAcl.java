/*
 * Stores one role's right on one controller method in RBAC_ROLE_ACL, keeping the enum name (up to
 * 20 characters) and starting at NO_PERMISSION. Role, method and code are all required columns.
 * SessionLoginImpl folds these rows into a logged-in user's map, keeping the highest code per
 * method.
 */
package com.obnotix.rbac.domain;

import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.core.entity.StringIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.core.enums.ERightCode;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 角色对一个控制器方法的权限
 */
@Entity
@Table(name = "RBAC_ROLE_ACL")
public class RoleAcl extends StringIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 角色
	 */
	@ManyToOne
	@JoinColumn(name = "role_id", nullable = false)
	private Role role;

	/**
	 * 控制器方法
	 */
	@ManyToOne
	@JoinColumn(name = "acl_method_id", nullable = false)
	private AclMethod aclMethod;

	/**
	 * 权限代码
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "right_code", length = 20, nullable = false)
	@AnnoField(caption = "权限代码")
	private ERightCode rightCode = ERightCode.NO_PERMISSION;

	public Role getRole() {
		return role;
	}

	/**
	 * This side holds the role_id foreign key, so the link is stored from here; adding the entry
	 * to Role.getRights alone does not fill the column.
	 */
	public void setRole(Role role) {
		this.role = role;
	}

	public AclMethod getAclMethod() {
		return aclMethod;
	}

	public void setAclMethod(AclMethod aclMethod) {
		this.aclMethod = aclMethod;
	}

	public ERightCode getRightCode() {
		return rightCode;
	}

	public void setRightCode(ERightCode rightCode) {
		this.rightCode = rightCode;
	}
}
