/*
 * JPA entity for a role that groups per-method access rights and the member resources it may see.
 * It owns its MemberRoleAcl rows through cascade with orphan removal, while the resource link is
 * written from the MemberResource side. The optional member reference scopes who created the role.
 */
package com.obnotix.common.member.entity;

import com.obnotix.core.entity.StringIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.utils.Collections3;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * 会员角色；所属会员为空时是运营平台所建角色，否则是该会员在前台所建角色
 */
@Entity
@Table(name = "MEMBER_ROLE")
public class MemberRole extends StringIdEntity {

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
	@Column(name = "status", nullable = false)
	@AnnoField(caption = "是否启用")
	private boolean status = true;

	/**
	 * 所属会员
	 */
	@ManyToOne
	@JoinColumn(name = "member_id")
	private Member member;

	/**
	 * 角色对各控制器方法的权限
	 */
	@OneToMany(mappedBy = "memberRole", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<MemberRoleAcl> rights = new HashSet<MemberRoleAcl>();

	/**
	 * 可见的会员资源(由资源一方维护)
	 */
	@ManyToMany(mappedBy = "roles")
	private Set<MemberResource> resources = new HashSet<MemberResource>();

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

	/**
	 * The getter is named getStatus rather than isStatus; true, the default, means the role is
	 * enabled.
	 */
	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	/**
	 * Returns the live set: adding an ACL persists it with the role, and removing one deletes that
	 * row on flush because of orphanRemoval. Each ACL must also point back here via setMemberRole,
	 * because memberRole owns the foreign key.
	 */
	public Set<MemberRoleAcl> getRights() {
		return rights;
	}

	/**
	 * Inverse side of the resource link, so edits to this set are not persisted; use
	 * MemberResource.getRoles() instead.
	 */
	public Set<MemberResource> getResources() {
		return resources;
	}

	/**
	 * 资源ID，逗号分隔
	 */
	public String getResourceIds() {
		// Comma-joined resource ids, e.g. 'res1,res2', in unspecified HashSet order.
		return Collections3.extractToString(resources, "id", ",");
	}
}
