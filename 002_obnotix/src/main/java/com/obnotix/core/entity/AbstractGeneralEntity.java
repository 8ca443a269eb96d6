/*
 * Base for the entity classes: each subclass gets a toString built by EntityHelper.entityToString
 * and a clone that returns Object's shallow field copy, typed as this class.
 */
package com.obnotix.core.entity;

import com.obnotix.core.commons.EntityHelper;

import java.io.Serializable;

public abstract class AbstractGeneralEntity implements Serializable, Cloneable {
	private static final long serialVersionUID = 301586734151415105L;

	@Override
	public String toString() {
		return EntityHelper.entityToString(this);
	}

	/**
	 * 拷贝
	 */
	@Override
	public AbstractGeneralEntity clone() throws CloneNotSupportedException {
		return (AbstractGeneralEntity) super.clone();
	}
}
