/*
 * Persists a back-office user in RBAC_USER with a unique login name, a password digest, contact
 * fields, an optional department, and two join-table sets: roles and favourite resources.
 * Department and roles load eagerly, and both are read right after the user is fetched by login
 * and by menu filtering in SessionLoginImpl. aclsForRight is transient: login clears and refills
 * it, mapping a controller class full name plus method name to the highest right any enabled role
 * grants.
 */
package com.obnotix.rbac.domain;

import com.obnotix.core.entity.StringIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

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
 * 运营管理用户
 */
@Entity
@Table(name = "RBAC_USER")
public class User extends StringIdEntity implements IUser {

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
	 * 电子邮件
	 */
	@Column(name = "email", length = 100)
	@AnnoField(caption = "电子邮件")
	@Size(max = 100)
	private String email;

	/**
	 * 电话
	 */
	@Column(name = "phone", length = 30)
	@AnnoField(caption = "电话")
	@Size(max = 30)
	private String phone;

	/**
	 * 所属部门
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "dept_id")
	private Dept dept;

	/**
	 * 角色
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "RBAC_USER_ROLE", joinColumns = @JoinColumn(name = "user_id"), inverseJoinColumns = @JoinColumn(name = "role_id"))
	private Set<Role> roles = new HashSet<Role>();

	/**
	 * 收藏的资源(快捷方式)
	 */
	@ManyToMany
	@JoinTable(name = "RBAC_USER_FAVOURITE", joinColumns = @JoinColumn(name = "user_id"), inverseJoinColumns = @JoinColumn(name = "resource_id"))
	private Set<Resource> favourites = new HashSet<Resource>();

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

	/**
	 * Holds the MD5 hex digest, never the typed text. SessionLoginImpl compares md5 of the entered
	 * password against this value, so setPassword must be given an already hashed value.
	 */
	public String getPassword() {
		return password;
	}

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

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Dept getDept() {
		return dept;
	}

	public void setDept(Dept dept) {
		this.dept = dept;
	}

	/**
	 * Live set stored through RBAC_USER_ROLE; adding or removing a role changes only join rows,
	 * since no cascade reaches Role itself.
	 */
	public Set<Role> getRoles() {
		return roles;
	}

	/**
	 * Loaded lazily through RBAC_USER_FAVOURITE. ResourceServiceImpl clears a resource's rows in
	 * that table with native SQL before deleting the resource.
	 */
	public Set<Resource> getFavourites() {
		return favourites;
	}

	/**
	 * Live map that stays empty until login fills it; because it is transient, a User freshly read
	 * from the database has no rights here.
	 */
	@Override
	public Map<String, IAcl> getAclsForRight() {
		return aclsForRight;
	}
}
