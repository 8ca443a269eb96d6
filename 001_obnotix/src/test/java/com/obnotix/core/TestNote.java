/*
 * JPA test entity with the business audit fields of BusinessLongIdEntity, so the DAO deletes it
 * logically. Three code fields each name a dictionary in @AnnoField, each in a different form, and
 * each has a transient name field that the DAO's dictionary fill sets; the names have getters
 * only.
 */
package com.obnotix.core;

import com.obnotix.core.entity.BusinessLongIdEntity;

import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Entity;
import javax.persistence.Transient;
import javax.validation.constraints.Size;

/**
 * Test entity with the business audit fields, so the DAO's logical delete applies to it.
 */
@Entity
public class TestNote extends BusinessLongIdEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * An empty title fails validation when saved.
	 */
	@Size(min = 1, max = 50)
	private String title;

	@AnnoField(dictname = "GA_TEST_XB")
	private String sex;
	@Transient
	private String sexmc;

	@AnnoField(dictname = "SELECT DM, MC FROM DICT_ZDY WHERE ZDLB='ZDY_TEST_LEVEL'")
	private String level;
	@Transient
	private String levelmc;

	@AnnoField(dictname = "TEST_KIND")
	private String kind;
	@Transient
	private String kindmc;

	public TestNote() {
	}

	public TestNote(String title, String sex, String level, String kind) {
		this.title = title;
		this.sex = sex;
		this.level = level;
		this.kind = kind;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSexmc() {
		return sexmc;
	}

	public String getLevelmc() {
		return levelmc;
	}

	public String getKindmc() {
		return kindmc;
	}
}
