/*
 * Persists a role in RBAC_ROLE with a required name of 1 to 100 characters, an optional
 * description of up to 255, and an enabled flag that starts as true. Its rights set holds the
 * role's RoleAcl entries, one right code per controller method. At login SessionLoginImpl reads
 * these entries only for enabled roles.
 */
package com.obnotix.rbac.domain;

import com.obnotix.core.entity.StringIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * 角色
 */
@Entity
@Table(name = "RBAC_ROLE")
public class Role extends StringIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 角色名称
	 */
	@Column(name = "name", length = 100, nullable = false)
	@AnnoField(caption = "角色名称")
	@Size(min = 1, max = 100)
	private String name;

	/**
	 * 描述
	 */
	@Column(name = "description", length = 255)
	@AnnoField(caption = "描述")
	@Size(max = 255)
	private String description;

	/**
	 * 是否启用
	 */
	@Column(name = "enabled", nullable = false)
	@AnnoField(caption = "是否启用")
	private boolean enabled = true;

	/**
	 * 角色对各控制器方法的权限
	 */
	@OneToMany(mappedBy = "role", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<RoleAcl> rights = new HashSet<RoleAcl>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the live set, not a copy. With cascade ALL and orphanRemoval, a RoleAcl added here
	 * is saved with the role, and one removed here is deleted when the context flushes. Each added
	 * entry must also have its role set, because RoleAcl owns the role_id column.
	 */
	public Set<RoleAcl> getRights() {
		return rights;
	}
}
