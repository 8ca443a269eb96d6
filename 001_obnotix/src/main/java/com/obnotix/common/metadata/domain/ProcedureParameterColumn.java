/*
 * Holds one parameter of a stored procedure as reported by JDBC getProcedureColumns, stored in
 * METADATA_PROC_PARAM and linked back to its Procedure. Field names mirror the JDBC result
 * columns. Two transient fields carry the report page's input settings alongside the parameter
 * without being persisted. getColumnTypeName turns the JDBC parameter kind into a display label.
 */
package com.obnotix.common.metadata.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import java.sql.DatabaseMetaData;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.Size;

/**
 * 存储过程的参数，属性名沿用JDBC getProcedureColumns结果的列名(COLUMN_NAME、REMARKS等)。
 * enterType与dictName是报表页面对该参数的输入设置，仅用于页面显示，不保存在元数据中。
 */
@Entity
@Table(name = "METADATA_PROC_PARAM")
public class ProcedureParameterColumn extends LongIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 所属存储过程
	 */
	@ManyToOne
	@JoinColumn(name = "procedure_id", nullable = false)
	private Procedure procedure;

	/**
	 * 参数名
	 */
	@Column(name = "columnName", length = 128, nullable = false)
	@AnnoField(caption = "参数名")
	@Size(min = 1, max = 128)
	private String COLUMN_NAME;

	/**
	 * 参数类别(DatabaseMetaData.procedureColumnIn等)
	 */
	@Column(name = "columnType")
	@AnnoField(caption = "参数类别")
	private Integer COLUMN_TYPE;

	/**
	 * JDBC类型(java.sql.Types)
	 */
	@Column(name = "dataType")
	@AnnoField(caption = "JDBC类型")
	private Integer DATA_TYPE;

	/**
	 * 数据库类型名称
	 */
	@Column(name = "typeName", length = 60)
	@AnnoField(caption = "类型")
	@Size(max = 60)
	private String TYPE_NAME;

	/**
	 * 位置(从1开始)
	 */
	@Column(name = "ordinalPosition")
	@AnnoField(caption = "位置")
	private Integer ORDINAL_POSITION;

	/**
	 * 说明(可修改；作为报表参数提示的初值)
	 */
	@Column(name = "remarks", length = 500)
	@AnnoField(caption = "说明")
	@Size(max = 500)
	private String REMARKS;

	/**
	 * 报表中的输入方式(text、date、select、tree、multi、list)，不保存
	 */
	@Transient
	private String enterType;

	/**
	 * 报表中输入所用的字典名称，不保存
	 */
	@Transient
	private String dictName;

	public Procedure getProcedure() {
		return procedure;
	}

	/**
	 * This must be set before saving because the join column is non-null;
	 * Procedure.addProcedureParameterColumn sets it.
	 */
	public void setProcedure(Procedure procedure) {
		this.procedure = procedure;
	}

	public String getCOLUMN_NAME() {
		return COLUMN_NAME;
	}

	public void setCOLUMN_NAME(String cOLUMN_NAME) {
		COLUMN_NAME = cOLUMN_NAME;
	}

	public Integer getCOLUMN_TYPE() {
		return COLUMN_TYPE;
	}

	public void setCOLUMN_TYPE(Integer cOLUMN_TYPE) {
		COLUMN_TYPE = cOLUMN_TYPE;
	}

	/**
	 * 参数类别的中文名称
	 */
	public String getColumnTypeName() {
		// A missing kind gives an empty label rather than an exception.
		if (COLUMN_TYPE == null) {
			return "";
		}
		// This switches on the DatabaseMetaData constants, so a stored value equal to
		// procedureColumnIn reads 输入. Return values, result columns and any unknown kind fall to
		// default and give an empty string.
		switch (COLUMN_TYPE.intValue()) {
		case DatabaseMetaData.procedureColumnIn:
			return "输入";
		case DatabaseMetaData.procedureColumnInOut:
			return "输入输出";
		case DatabaseMetaData.procedureColumnOut:
			return "输出";
		default:
			return "";
		}
	}

	public Integer getDATA_TYPE() {
		return DATA_TYPE;
	}

	public void setDATA_TYPE(Integer dATA_TYPE) {
		DATA_TYPE = dATA_TYPE;
	}

	public String getTYPE_NAME() {
		return TYPE_NAME;
	}

	public void setTYPE_NAME(String tYPE_NAME) {
		TYPE_NAME = tYPE_NAME;
	}

	public Integer getORDINAL_POSITION() {
		return ORDINAL_POSITION;
	}

	public void setORDINAL_POSITION(Integer oRDINAL_POSITION) {
		ORDINAL_POSITION = oRDINAL_POSITION;
	}

	public String getREMARKS() {
		return REMARKS;
	}

	public void setREMARKS(String rEMARKS) {
		REMARKS = rEMARKS;
	}

	public String getEnterType() {
		return enterType;
	}

	/**
	 * enterType and dictName are transient, so they are lost on reload and only carry page input
	 * settings alongside the parameter.
	 */
	public void setEnterType(String enterType) {
		this.enterType = enterType;
	}

	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}
}
