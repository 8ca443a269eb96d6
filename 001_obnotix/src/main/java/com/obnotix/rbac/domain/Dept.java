/*
 * Persistent department node in a tree, mapped to RBAC_DEPT, linked to its parent, its children
 * and the roles granted to it through the join table RBAC_DEPT_ROLE. The parent and the roles load
 * eagerly. The children are the inverse side of the parent link, ordered by index, so only a
 * child's parent field decides where it sits in the stored tree. The parent and children accessors
 * use the generic tree base type, so shared tree code can handle departments.
 */
package com.obnotix.rbac.domain;

import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.entity.StringIdTreeEntity;
import com.obnotix.utils.Collections3;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * 部门
 */
@Entity
@Table(name = "RBAC_DEPT")
public class Dept extends StringIdTreeEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 上级
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "parent_id")
	private Dept parent;

	/**
	 * 下级
	 */
	@OneToMany(mappedBy = "parent")
	@OrderBy("index")
	private Set<Dept> children = new LinkedHashSet<Dept>();

	/**
	 * 角色
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "RBAC_DEPT_ROLE", joinColumns = @JoinColumn(name = "dept_id"), inverseJoinColumns = @JoinColumn(name = "role_id"))
	private Set<Role> roles = new HashSet<Role>();

	@Override
	public Dept getParent() {
		return parent;
	}

	@Override
	public void setParent(AbstractTreeEntity<String> parent) {
		// The cast throws ClassCastException for a node that is not a Dept; null turns this
		// department into a root.
		this.parent = (Dept) parent;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Set<AbstractTreeEntity<String>> getChildren() {
		// Returns the live children set, so changes made through it affect this entity.
		return (Set) children;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setChildren(Set<AbstractTreeEntity<String>> children) {
		this.children = (Set) children;
	}

	public Set<Role> getRoles() {
		return roles;
	}

	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}

	/**
	 * 角色ID，逗号分隔
	 */
	public String getRoleIds() {
		// Joins the id property of each role with commas, for example "r1,r2".
		return Collections3.extractToString(roles, "id", ",");
	}
}
