/*
 * Persists one database object read from JDBC metadata (a table, view or stored procedure) as a
 * row of METADATA, with its columns held as an owned child list. Tables and views share this class
 * and differ only by metaType. Procedure rows live in the same table and are told apart by the
 * kind discriminator. The column list is cascaded and orphan-removed, so a refresh can replace
 * columns by clearing and refilling this same list. New columns are attached through addColumn
 * because it also sets the back-reference the mapping relies on.
 */
package com.obnotix.common.metadata.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * 元数据：数据库中的一个表、视图或存储过程(H2中为函数别名)，由数据库自身的JDBC元数据读取。
 * 表与视图以metaType区分，存储过程为子类{@link Procedure}(同一张表，kind区分)。
 */
@Entity
@Table(name = "METADATA", uniqueConstraints = @UniqueConstraint(columnNames = { "schemaName", "name", "metaType" }))
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "kind", length = 20)
@DiscriminatorValue("METADATA")
public class Metadata extends LongIdEntity {

	private static final long serialVersionUID = 1L;

	/** 表 */
	public static final String TYPE_TABLE = "TABLE";
	/** 视图 */
	public static final String TYPE_VIEW = "VIEW";
	/** 存储过程/函数 */
	public static final String TYPE_PROCEDURE = "PROCEDURE";

	/**
	 * 数据库目录(catalog)
	 */
	@Column(name = "catalogName", length = 128)
	@AnnoField(caption = "目录")
	@Size(max = 128)
	private String catalogName;

	/**
	 * 模式(schema)
	 */
	@Column(name = "schemaName", length = 128)
	@AnnoField(caption = "模式")
	@Size(max = 128)
	private String schemaName;

	/**
	 * 对象名称(表名、视图名或存储过程名)
	 */
	@Column(name = "name", length = 128, nullable = false)
	@AnnoField(caption = "名称")
	@NotNull
	@Size(min = 1, max = 128)
	private String name;

	/**
	 * 类型：TABLE、VIEW、PROCEDURE
	 */
	@Column(name = "metaType", length = 20, nullable = false)
	@AnnoField(caption = "类型")
	@NotNull
	@Size(min = 1, max = 20)
	private String metaType;

	/**
	 * 说明(数据库注释，可修改；作为报表标题的初值)
	 */
	@Column(name = "note", length = 500)
	@AnnoField(caption = "说明")
	@Size(max = 500)
	private String note;

	/**
	 * 最近一次从数据库读取的时间
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "initTime")
	@AnnoField(caption = "读取时间")
	private Date initTime;

	/**
	 * 列(表、视图的列；存储过程的结果列)
	 */
	@OneToMany(mappedBy = "metadata", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@OrderBy("ordinalPosition")
	private List<Columns> columns = new ArrayList<Columns>();

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMetaType() {
		return metaType;
	}

	public void setMetaType(String metaType) {
		this.metaType = metaType;
	}

	/**
	 * 类型的中文名称
	 */
	public String getMetaTypeName() {
		// The constant is compared first, so a null metaType falls through without a
		// NullPointerException; for example, VIEW yields 视图.
		if (TYPE_TABLE.equals(metaType)) {
			return "表";
		} else if (TYPE_VIEW.equals(metaType)) {
			return "视图";
		} else if (TYPE_PROCEDURE.equals(metaType)) {
			return "存储过程";
		}
		// Any other value, including null, is returned unchanged, so an unknown type still shows
		// its raw code.
		return metaType;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Date getInitTime() {
		return initTime;
	}

	public void setInitTime(Date initTime) {
		this.initTime = initTime;
	}

	/**
	 * 列，从不为null
	 */
	public List<Columns> getColumns() {
		// A null list can arrive via setColumns(null). Replacing it here lets addColumn and
		// getColumnByName iterate without a null check, and storing it means later additions are
		// kept.
		if (columns == null) {
			columns = new ArrayList<Columns>();
		}
		return columns;
	}

	public void setColumns(List<Columns> columns) {
		this.columns = columns;
	}

	/**
	 * 按列名取列(区分大小写)，没有时返回null
	 */
	public Columns getColumnByName(String columnName) {
		for (Columns c : getColumns()) {
			// This is an exact, case-sensitive match that skips columns with a null name, and the
			// first match wins if names repeat. A null argument never matches.
			if (c.getColumnName() != null && c.getColumnName().equals(columnName)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * 加入一列并设置其所属元数据
	 */
	public void addColumn(Columns column) {
		// The relation is owned by the column side (mappedBy = metadata), so without this
		// back-reference the column would not be linked to this object when saved.
		column.setMetadata(this);
		getColumns().add(column);
	}
}
