/*
 * One handler method of a controller class, told apart within its class by its Java method name,
 * with an access level stored as the enum constant's name and a single-record flag. This side owns
 * the acl_class_id foreign key, which is declared non-null, so aclClass has to be set before the
 * row is written. AclClass.methods reads back through this column.
 */
package com.obnotix.common.acl.domain;

import com.obnotix.core.entity.StringIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.core.enums.EAclLevel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * 访问控制方法(控制器的一个处理方法)
 */
@Entity
@Table(name = "ACL_METHOD")
public class AclMethod extends StringIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 所属控制器类
	 */
	@ManyToOne
	@JoinColumn(name = "acl_class_id", nullable = false)
	private AclClass aclClass;

	/**
	 * Java方法名
	 */
	@Column(name = "name", length = 100, nullable = false)
	@AnnoField(caption = "方法名")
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
	 * 访问级别
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "acl_level", length = 20, nullable = false)
	@AnnoField(caption = "访问级别")
	private EAclLevel level = EAclLevel.RESTRICTE;

	/**
	 * 是否单记录访问
	 */
	@Column(name = "is_single", nullable = false)
	@AnnoField(caption = "是否单记录访问")
	private boolean single;

	public AclClass getAclClass() {
		return aclClass;
	}

	public void setAclClass(AclClass aclClass) {
		this.aclClass = aclClass;
	}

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

	public EAclLevel getLevel() {
		return level;
	}

	/**
	 * A new instance starts at EAclLevel.RESTRICTE, and the acl_level column is declared non-null.
	 */
	public void setLevel(EAclLevel level) {
		this.level = level;
	}

	public boolean isSingle() {
		return single;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}
}
