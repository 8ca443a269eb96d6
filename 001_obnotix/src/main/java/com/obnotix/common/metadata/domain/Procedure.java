/*
 * Specializes Metadata for stored procedures and H2 function aliases, stored in the same METADATA
 * table under kind PROCEDURE. Besides the inherited result columns, it owns an ordered, cascaded
 * list of parameters. It also records whether a call returns a result set or a single value, which
 * is reported as a column named RESULT.
 */
package com.obnotix.common.metadata.domain;

import com.obnotix.core.entity.annotations.AnnoField;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * 存储过程元数据(H2中为CREATE ALIAS定义的函数)：参数列为JDBC getProcedureColumns报告的输入/输出参数，
 * 列为其结果列(返回结果集时为结果集的列，否则为一个名为RESULT的返回值列)。
 */
@Entity
@DiscriminatorValue("PROCEDURE")
public class Procedure extends Metadata {

	private static final long serialVersionUID = 1L;

	/** 返回值不是结果集时结果列的名称 */
	public static final String SCALAR_RESULT_COLUMN = "RESULT";

	/**
	 * 是否返回结果集(表函数)；否则返回单个值
	 */
	@Column(name = "returnsResultSet")
	@AnnoField(caption = "返回结果集")
	private boolean resultSet;

	/**
	 * 参数
	 */
	@OneToMany(mappedBy = "procedure", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@OrderBy("ORDINAL_POSITION")
	private List<ProcedureParameterColumn> procedureParameterColumns = new ArrayList<ProcedureParameterColumn>();

	public Procedure() {
		// Each new instance is typed PROCEDURE up front, so metaType lookups and the unique key
		// (schema, name, type) place it with other procedures without the caller setting it.
		setMetaType(TYPE_PROCEDURE);
	}

	public boolean isResultSet() {
		return resultSet;
	}

	public void setResultSet(boolean resultSet) {
		this.resultSet = resultSet;
	}

	/**
	 * 参数列，从不为null
	 */
	public List<ProcedureParameterColumn> getProcedureParameterColumns() {
		// This uses the same null guard as Metadata.getColumns, and the fresh list is stored so
		// that parameters added through addProcedureParameterColumn are kept.
		if (procedureParameterColumns == null) {
			procedureParameterColumns = new ArrayList<ProcedureParameterColumn>();
		}
		return procedureParameterColumns;
	}

	public void setProcedureParameterColumns(List<ProcedureParameterColumn> procedureParameterColumns) {
		this.procedureParameterColumns = procedureParameterColumns;
	}

	/**
	 * 按参数名取参数列，没有时返回null
	 */
	public ProcedureParameterColumn getParameterByName(String name) {
		for (ProcedureParameterColumn p : getProcedureParameterColumns()) {
			// This is a case-sensitive exact match on the JDBC parameter name; unnamed parameters
			// are skipped and a null argument never matches.
			if (p.getCOLUMN_NAME() != null && p.getCOLUMN_NAME().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * 加入一个参数并设置其所属存储过程
	 */
	public void addProcedureParameterColumn(ProcedureParameterColumn column) {
		// The owning side of the mappedBy relation is set before adding, which is what links the
		// parameter row to this procedure on save.
		column.setProcedure(this);
		getProcedureParameterColumns().add(column);
	}
}
