/*
 * JPA entity for a member's login account, implementing IUser so the RBAC layer can read its name,
 * true name and access rights. The member, department and roles are fetched eagerly with the user,
 * and the roles go through the MEMBER_USER_ROLE join table owned by this side. Access rights live
 * in a transient map that is empty whenever the user is loaded and must be filled after login.
 */
package com.obnotix.common.member.entity;

import com.obnotix.core.entity.StringIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.rbac.domain.IAcl;
import com.obnotix.rbac.domain.IUser;
import com.obnotix.utils.Collections3;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.Size;

/**
 * 会员用户
 */
@Entity
@Table(name = "MEMBER_USER")
public class MemberUser extends StringIdEntity implements IUser {

	private static final long serialVersionUID = 1L;

	/**
	 * 登录名(唯一)
	 */
	@Column(name = "user_name", length = 50, nullable = false, unique = true)
	@AnnoField(caption = "登录名")
	@Size(min = 1, max = 50)
	private String userName;

	/**
	 * 密码(MD5十六进制摘要)
	 */
	@Column(name = "password", length = 64)
	@AnnoField(caption = "密码")
	private String password;

	/**
	 * 真实姓名
	 */
	@Column(name = "true_name", length = 50)
	@AnnoField(caption = "真实姓名")
	@Size(max = 50)
	private String trueName;

	/**
	 * 是否启用
	 */
	@Column(name = "enabled", nullable = false)
	@AnnoField(caption = "是否启用")
	private boolean enabled = true;

	/**
	 * 是否所属会员的管理员
	 */
	@Column(name = "is_admin", nullable = false)
	@AnnoField(caption = "是否管理员")
	private boolean admin;

	/**
	 * 所属会员
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "member_id")
	private Member member;

	/**
	 * 所属部门
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "dept_id")
	private MemberDept dept;

	/**
	 * 角色
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "MEMBER_USER_ROLE", joinColumns = @JoinColumn(name = "user_id"), inverseJoinColumns = @JoinColumn(name = "role_id"))
	private Set<MemberRole> roles = new HashSet<MemberRole>();

	/**
	 * 登录时填入的访问权限(不持久化)
	 */
	@Transient
	private Map<String, IAcl> aclsForRight = new HashMap<String, IAcl>();

	@Override
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Stores the value as given, without hashing; the caller must pass the MD5 hex digest the
	 * column expects.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	/**
	 * New users are enabled by default, while admin defaults to false.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * True when the user administers its own member, as the column comment states.
	 */
	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public MemberDept getDept() {
		return dept;
	}

	public void setDept(MemberDept dept) {
		this.dept = dept;
	}

	public Set<MemberRole> getRoles() {
		return roles;
	}

	/**
	 * Replaces the owning collection, so the join-table rows follow this set on flush.
	 */
	public void setRoles(Set<MemberRole> roles) {
		this.roles = roles;
	}

	/**
	 * 角色ID，逗号分隔
	 */
	public String getRoleIds() {
		// Comma-joined role ids in unspecified HashSet order, e.g. 'r1,r2'.
		return Collections3.extractToString(roles, "id", ",");
	}

	@Override
	public Map<String, IAcl> getAclsForRight() {
		// Returns the live map so login code can fill it in place. Keys and values are not
		// checked, and the contents are lost when the entity is reloaded.
		return aclsForRight;
	}
}
