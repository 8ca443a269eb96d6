/*
 * Gives tree entities a Long primary key whose values the persistence provider generates
 * (GenerationType.AUTO). The category, executeObject and type accessors are inert: the getters
 * return null and the setters discard their argument.
 */
package com.obnotix.core.entity;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Long类型ID的树形结构实体基类
 */
@MappedSuperclass
public abstract class LongIdTreeEntity extends AbstractTreeEntity<Long> {
	
	private static final long serialVersionUID = 835959396015573044L;

	/**
	 * ID
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	@Column(name="id",nullable=false)
	private Long id;
	
	@Override
	public Long getId() {
		// Treats 0 the same as no id, so callers see null for both; for example, an id of 0L
		// returns null and 5L returns 5.
		return id != null && id != 0L ? id : null;
	}
	
	@Override
	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String getCategory() {
		return null;
	}

	@Override
	public void setCategory(String category) {
	}

	@Override
	public String getExecuteObject() {
		return null;
	}

	@Override
	public void setExecuteObject(String executeObject) {
	}

	@Override
	public String getType() {
		return null;
	}

	@Override
	public void setType(String type) {
	}

}
