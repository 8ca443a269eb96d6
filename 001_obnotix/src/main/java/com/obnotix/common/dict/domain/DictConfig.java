/*
 * JPA entity in DICT_CONFIG that maps a unique dictionary name to the SQL text producing that
 * dictionary's entries, with an optional free-text description.
 */
package com.obnotix.common.dict.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * 字典配置：按字典名称保存查询字典的SQL(结果列依次为 DM, MC[, PARENT_DM])
 */
@Entity
@Table(name = "DICT_CONFIG")
public class DictConfig extends LongIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 字典名称(唯一)
	 */
	@Column(name = "dictName", length = 60, nullable = false, unique = true)
	@AnnoField(caption = "字典名称")
	@NotNull
	@Size(min = 1, max = 60)
	private String dictName;

	/**
	 * 字典SQL(存为VARCHAR，原生查询取回的是字符串)
	 */
	@Column(name = "sqlText", length = 2000, nullable = false)
	@AnnoField(caption = "字典SQL")
	@NotNull
	@Size(min = 1, max = 2000)
	private String sqlText;

	/**
	 * 说明
	 */
	@Column(name = "description", length = 200)
	@AnnoField(caption = "说明")
	@Size(max = 200)
	private String description;

	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		// Trims surrounding whitespace, so ' GA_XB ' and 'GA_XB' are stored as the same unique
		// name; null stays null.
		this.dictName = dictName == null ? null : dictName.trim();
	}

	public String getSqlText() {
		return sqlText;
	}

	public void setSqlText(String sqlText) {
		// The SQL is trimmed too, so a whitespace-only string becomes empty and then fails the
		// @Size(min = 1) check when validation runs.
		this.sqlText = sqlText == null ? null : sqlText.trim();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		// The description is stored untrimmed, unlike the other two fields.
		this.description = description;
	}

}
