/*
 * Mapped superclass that gives each subclass a String primary key in column id. Hibernate's uuid
 * generator fills it in as a hex UUID string when the entity is saved without an id.
 */
package com.obnotix.core.entity;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.GenericGenerator;

/**
 * 字符串类型ID的实体基类
 */
@MappedSuperclass
public abstract class StringIdEntity extends AbstractGeneralEntity {

	private static final long serialVersionUID = 2750921367330812216L;

	/**
	 * ID
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name="id",nullable=false)
	private String id;

	public String getId() {
		// A blank id counts as no id, so the persistence layer generates one.
		return StringUtils.isNotBlank(id) ? id : null;
	}

	/**
	 * A blank value is stored as given; only getId reports it as null.
	 */
	public void setId(String id) {
		this.id = id;
	}
}
