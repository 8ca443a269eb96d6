/*
 * Persistent record of one controller class for access control, keyed by its unique fullname and
 * owning the AclMethod rows for its handler methods. The methods list is the inverse side of
 * AclMethod.aclClass and is loaded eagerly, sorted by name. Because it cascades every operation
 * and removes orphans, saving or deleting the class also saves or deletes its methods, and taking
 * a method out of the list deletes that row.
 */
package com.obnotix.common.acl.domain;

import com.obnotix.core.entity.StringIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * 访问控制类(一个控制器类)
 */
@Entity
@Table(name = "ACL_CLASS")
public class AclClass extends StringIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 控制器类全名
	 */
	@Column(name = "fullname", length = 255, nullable = false, unique = true)
	@AnnoField(caption = "类全名")
	@Size(min = 1, max = 255)
	private String fullname;

	/**
	 * 描述
	 */
	@Column(name = "description", length = 255)
	@AnnoField(caption = "描述")
	@Size(max = 255)
	private String description;

	/**
	 * 所属子系统
	 */
	@Column(name = "subsystem", length = 100)
	@AnnoField(caption = "子系统")
	@Size(max = 100)
	private String subsystem;

	/**
	 * 类映射地址
	 */
	@Column(name = "url", length = 255)
	@AnnoField(caption = "地址")
	@Size(max = 255)
	private String url;

	/**
	 * 方法
	 */
	@OneToMany(mappedBy = "aclClass", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@OrderBy("name")
	private List<AclMethod> methods = new ArrayList<AclMethod>();

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSubsystem() {
		return subsystem;
	}

	public void setSubsystem(String subsystem) {
		this.subsystem = subsystem;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns the live list, not a copy, and callers add to and remove from it directly. Each
	 * method added here must also be given setAclClass, because mappedBy makes AclMethod.aclClass
	 * the side that writes acl_class_id.
	 */
	public List<AclMethod> getMethods() {
		return methods;
	}
}
