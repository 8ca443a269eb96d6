/*
 * JPA entity for one column of a metadata object, stored in METADATA_COLUMN and tied to its owning
 * Metadata by the required metadata_id column. MetadataDao fills it from JDBC getColumns for
 * tables and views. For procedures it comes from compiled result-set metadata, or is the single
 * scalar return column. The length limits here match the truncation the DAO applies (128, 60 and
 * 500 characters).
 */
package com.obnotix.common.metadata.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.Size;

/**
 * 元数据的列(JDBC getColumns，或存储过程结果集的列)
 */
@Entity
@Table(name = "METADATA_COLUMN")
public class Columns extends LongIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 所属元数据
	 */
	@ManyToOne
	@JoinColumn(name = "metadata_id", nullable = false)
	private Metadata metadata;

	/**
	 * 列名
	 */
	@Column(name = "columnName", length = 128, nullable = false)
	@AnnoField(caption = "列名")
	@Size(min = 1, max = 128)
	private String columnName;

	/**
	 * JDBC类型(java.sql.Types)
	 */
	@Column(name = "dataType")
	@AnnoField(caption = "JDBC类型")
	private Integer dataType;

	/**
	 * 数据库类型名称
	 */
	@Column(name = "typeName", length = 60)
	@AnnoField(caption = "类型")
	@Size(max = 60)
	private String typeName;

	/**
	 * 长度
	 */
	@Column(name = "columnSize")
	@AnnoField(caption = "长度")
	private Integer columnSize;

	/**
	 * 小数位数
	 */
	@Column(name = "decimalDigits")
	@AnnoField(caption = "小数位数")
	private Integer decimalDigits;

	/**
	 * 是否可为空
	 */
	@Column(name = "nullable")
	@AnnoField(caption = "可为空")
	private Boolean nullable;

	/**
	 * 位置(从1开始)
	 */
	@Column(name = "ordinalPosition")
	@AnnoField(caption = "位置")
	private Integer ordinalPosition;

	/**
	 * 说明(数据库注释，可修改；作为报表列标题的初值)
	 */
	@Column(name = "remarks", length = 500)
	@AnnoField(caption = "说明")
	@Size(max = 500)
	private String remarks;

	/**
	 * 是否被报表选用(仅用于页面显示，不保存)
	 */
	@Transient
	private boolean selected;

	public Metadata getMetadata() {
		return metadata;
	}

	/**
	 * metadata_id is declared non-nullable, so a column needs its owner set before it is written.
	 */
	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * A java.sql.Types code, taken from DATA_TYPE in the catalog or from getColumnType for
	 * result-set columns.
	 */
	public Integer getDataType() {
		return dataType;
	}

	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Filled from COLUMN_SIZE for tables, from PRECISION for a procedure's scalar return, and from
	 * getPrecision for result-set columns.
	 */
	public Integer getColumnSize() {
		return columnSize;
	}

	public void setColumnSize(Integer columnSize) {
		this.columnSize = columnSize;
	}

	public Integer getDecimalDigits() {
		return decimalDigits;
	}

	public void setDecimalDigits(Integer decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	/**
	 * Columns built by MetadataDao always carry true or false here; the scalar return column is
	 * always true.
	 */
	public Boolean getNullable() {
		return nullable;
	}

	public void setNullable(Boolean nullable) {
		this.nullable = nullable;
	}

	/**
	 * Table columns take the driver's ORDINAL_POSITION, which may be null; result-set columns are
	 * numbered 1..n, and the scalar return column is 1.
	 */
	public Integer getOrdinalPosition() {
		return ordinalPosition;
	}

	public void setOrdinalPosition(Integer ordinalPosition) {
		this.ordinalPosition = ordinalPosition;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/**
	 * Not persisted, so it is false on every freshly loaded or created instance until a page sets
	 * it.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
