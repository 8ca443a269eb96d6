/*
 * Gives tree entities a string primary key that Hibernate's "uuid" generator fills when the row is
 * first persisted. The category, executeObject, type, parent and children accessors are inert
 * here, with getters returning null and setters ignoring their argument. A subclass that needs
 * real tree links or those attributes has to override them.
 */
package com.obnotix.core.entity;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.GenericGenerator;

/**
 * 树形结构实体基类（字符串ID型）
 */
@MappedSuperclass
public abstract class StringIdTreeEntity extends AbstractTreeEntity<String> {

	private static final long serialVersionUID = 835959396015573044L;
	
	/**
	 * ID
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name="id",nullable=false)
	private String id;
	
	@Override
	public String getId() {
		// A blank id reads as having no id; for example, "" or "   " both return null, while any
		// other value is returned as it is.
		return StringUtils.isNotBlank(id) ? id : null;
	}
	
	@Override
	public void setId(String id) {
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

	@Override
	public AbstractTreeEntity<String> getParent() {
		return null;
	}

	@Override
	public void setParent(AbstractTreeEntity<String> parent) {
	}

	@Override
	public Set<AbstractTreeEntity<String>> getChildren() {
		return null;
	}

	@Override
	public void setChildren(Set<AbstractTreeEntity<String>> children) {
	}
	
}
