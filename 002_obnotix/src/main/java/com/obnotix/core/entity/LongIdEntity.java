/*
 * Mapped superclass that gives each subclass a non-null Long primary key in column id. The JPA
 * provider generates the key by its AUTO strategy, so id stays null on a new entity until it is
 * persisted.
 */
package com.obnotix.core.entity;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Long类型ID的实体基类
 */
@MappedSuperclass
public abstract class LongIdEntity extends AbstractGeneralEntity {

	private static final long serialVersionUID = -4620218436735216544L;

	/**
	 * ID
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	@Column(name="id",nullable=false)
	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
