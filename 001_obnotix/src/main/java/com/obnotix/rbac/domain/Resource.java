/*
 * Persistent resource node in a tree, mapped to RBAC_RESOURCE, standing for a menu folder or a
 * function. It holds type and category codes, an execute object, a match string and a resource
 * type, together with its parent, its children and the roles granted to it through
 * RBAC_RESOURCE_ROLE. The parent and the roles load eagerly, while the children are the inverse
 * side of the parent link, ordered by index. The type, category and execute-object accessors
 * override base-class methods, so generic tree code reads these values through the base type.
 */
package com.obnotix.rbac.domain;

import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.entity.StringIdTreeEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.utils.Collections3;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * 资源(管理菜单与功能)
 */
@Entity
@Table(name = "RBAC_RESOURCE")
public class Resource extends StringIdTreeEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 类型：01 菜单目录，05 归入"其它功能"的目录，08 直接执行对象，02 页面
	 */
	@Column(name = "c_type", length = 10)
	@AnnoField(caption = "类型")
	@Size(max = 10)
	private String type;

	/**
	 * 类别：M 目录，F 功能
	 */
	@Column(name = "c_category", length = 10)
	@AnnoField(caption = "类别")
	@Size(max = 10)
	private String category;

	/**
	 * 执行对象(页面地址等)
	 */
	@Column(name = "execute_object", length = 500)
	@AnnoField(caption = "执行对象")
	@Size(max = 500)
	private String executeObject;

	/**
	 * 资源匹配串(如 /manager/rbac/dept/list*)
	 */
	@Column(name = "res_string", length = 500)
	@AnnoField(caption = "资源串")
	@Size(max = 500)
	private String resString;

	/**
	 * 资源类型
	 */
	@Column(name = "res_type", length = 10)
	@AnnoField(caption = "资源类型")
	@Size(max = 10)
	private String resType;

	/**
	 * 上级
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "parent_id")
	private Resource parent;

	/**
	 * 下级
	 */
	@OneToMany(mappedBy = "parent")
	@OrderBy("index")
	private Set<Resource> children = new LinkedHashSet<Resource>();

	/**
	 * 角色
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "RBAC_RESOURCE_ROLE", joinColumns = @JoinColumn(name = "resource_id"), inverseJoinColumns = @JoinColumn(name = "role_id"))
	private Set<Role> roles = new HashSet<Role>();

	/**
	 * No-arg constructor for JPA, and for callers that fill in the fields through setters.
	 */
	public Resource() {
	}

	/**
	 * 构造一个不保存的资源节点(如菜单中的"其它功能"分组)
	 */
	public Resource(String id, int depth, String name, int index, boolean leaf, Resource parent) {
		// Id, depth, name, index and leaf go through the inherited setters, while the parent is
		// written to the field directly.
		setId(id);
		setDepth(depth);
		setName(name);
		setIndex(index);
		setLeaf(leaf);
		// The parent's children set is not updated, so walking down from the parent does not reach
		// this node; the node stays outside persistence unless a caller saves it.
		this.parent = parent;
	}

	@Override
	public Resource getParent() {
		return parent;
	}

	@Override
	public void setParent(AbstractTreeEntity<String> parent) {
		// The cast throws ClassCastException for a node that is not a Resource; null makes this
		// node a root.
		this.parent = (Resource) parent;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Set<AbstractTreeEntity<String>> getChildren() {
		// Returns the live children set rather than a copy.
		return (Set) children;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setChildren(Set<AbstractTreeEntity<String>> children) {
		this.children = (Set) children;
	}

	/**
	 * Overrides the base-class accessor; the code here accepts any string and does not restrict it
	 * to the listed type codes.
	 */
	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Overrides the base-class accessor; any string is accepted, not only M or F.
	 */
	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public String getExecuteObject() {
		return executeObject;
	}

	@Override
	public void setExecuteObject(String executeObject) {
		this.executeObject = executeObject;
	}

	/**
	 * Returned exactly as stored; these accessors do no pattern matching.
	 */
	public String getResString() {
		return resString;
	}

	public void setResString(String resString) {
		this.resString = resString;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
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
		// Joins the id property of each role with commas, for example "r1,r2" for two roles.
		return Collections3.extractToString(roles, "id", ",");
	}
}
