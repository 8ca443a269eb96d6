/*
 * Describes a saved report: the chosen metadata object, the selected columns and the query
 * parameters, stored in REPORT with two owned, ordered child lists. The name is unique and doubles
 * as the base name of the generated design and page files. That is why setName trims it and
 * getViewUrl derives the page address from it. Child rows are attached through addReportColumn and
 * addParameter, which set the back-reference. Both lists are cascaded with orphan removal, so
 * clearing and refilling them replaces the stored rows.
 */
package com.obnotix.common.report.domain;

import com.obnotix.birt.BirtEngine;
import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * 报表：在一个元数据(表、视图或存储过程)上选取的列及查询参数。名称为生成文件的基本名：
 * 报表设计 &lt;报表目录&gt;&lt;name&gt;.rptdesign 和参数页面 &lt;页面目录&gt;&lt;name&gt;.jsp。
 */
@Entity
@Table(name = "REPORT")
public class Report extends LongIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 报表名称(唯一，生成文件的基本名)
	 */
	@Column(name = "name", length = 100, nullable = false, unique = true)
	@AnnoField(caption = "报表名称")
	@NotNull
	@Size(min = 1, max = 100)
	private String name;

	/**
	 * 报表标题
	 */
	@Column(name = "title", length = 200)
	@AnnoField(caption = "报表标题")
	@Size(max = 200)
	private String title;

	/**
	 * 元数据ID
	 */
	@Column(name = "metadataid")
	@AnnoField(caption = "元数据")
	@NotNull
	private Long metadataid;

	/**
	 * 元数据名称(表名、视图名或存储过程名)
	 */
	@Column(name = "metaName", length = 128)
	@AnnoField(caption = "元数据名称")
	@Size(max = 128)
	private String metaName;

	/**
	 * 是否基于存储过程
	 */
	@Column(name = "isProcedure", nullable = false)
	@AnnoField(caption = "存储过程")
	private boolean procedure;

	/**
	 * 说明
	 */
	@Column(name = "description", length = 500)
	@AnnoField(caption = "说明")
	@Size(max = 500)
	private String description;

	/**
	 * 最近保存时间
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "saveTime")
	@AnnoField(caption = "保存时间")
	private Date saveTime;

	/**
	 * 报表列
	 */
	@OneToMany(mappedBy = "report", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@OrderBy("sortNo")
	private List<ReportColumn> reportColumns = new ArrayList<ReportColumn>();

	/**
	 * 报表参数
	 */
	@OneToMany(mappedBy = "report", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@OrderBy("sortNo")
	private List<ReportParameter> parameters = new ArrayList<ReportParameter>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Trimming keeps names that differ only by surrounding spaces from becoming separate
		// unique values or file names; null stays null.
		this.name = name == null ? null : name.trim();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getMetadataid() {
		return metadataid;
	}

	public void setMetadataid(Long metadataid) {
		this.metadataid = metadataid;
	}

	public String getMetaName() {
		return metaName;
	}

	public void setMetaName(String metaName) {
		this.metaName = metaName;
	}

	public boolean isProcedure() {
		return procedure;
	}

	public void setProcedure(boolean procedure) {
		this.procedure = procedure;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(Date saveTime) {
		this.saveTime = saveTime;
	}

	/**
	 * 报表列，从不为null
	 */
	public List<ReportColumn> getReportColumns() {
		// A null list from setReportColumns(null) is replaced and stored, so the save service can
		// clear and refill it.
		if (reportColumns == null) {
			reportColumns = new ArrayList<ReportColumn>();
		}
		return reportColumns;
	}

	public void setReportColumns(List<ReportColumn> reportColumns) {
		this.reportColumns = reportColumns;
	}

	/**
	 * 报表参数，从不为null
	 */
	public List<ReportParameter> getParameters() {
		if (parameters == null) {
			parameters = new ArrayList<ReportParameter>();
		}
		return parameters;
	}

	public void setParameters(List<ReportParameter> parameters) {
		this.parameters = parameters;
	}

	/**
	 * 参数页面的地址(相对于应用上下文)，见BirtEngine.getViewUrl
	 */
	public String getViewUrl() {
		// This uses the name currently held in this object, so the address follows any setName
		// call.
		return BirtEngine.getViewUrl(name);
	}

	/**
	 * 按列名取报表列，报表未选用该列时返回null
	 */
	public ReportColumn getReportColumnByName(String columnName) {
		for (ReportColumn rc : getReportColumns()) {
			// The first exact, case-sensitive match wins, and entries with a null column name are
			// skipped.
			if (rc.getColumnName() != null && rc.getColumnName().equals(columnName)) {
				return rc;
			}
		}
		return null;
	}

	/**
	 * 按参数名取报表参数，没有时返回null
	 */
	public ReportParameter getReportParameterByName(String name) {
		for (ReportParameter rp : getParameters()) {
			if (rp.getName() != null && rp.getName().equals(name)) {
				return rp;
			}
		}
		return null;
	}

	/**
	 * 按所过滤的列名取报表参数(表、视图的报表)，没有时返回null
	 */
	public ReportParameter getReportParameterByColumn(String column) {
		for (ReportParameter rp : getParameters()) {
			// This matches on the filtered column rather than the parameter name. For procedure
			// reports the column holds the parameter name, so both lookups can find the same
			// entry.
			if (rp.getColumn() != null && rp.getColumn().equals(column)) {
				return rp;
			}
		}
		return null;
	}

	/**
	 * 加入一列并设置其所属报表
	 */
	public void addReportColumn(ReportColumn column) {
		// The report must be set first because the child owns the non-null report_id join column.
		column.setReport(this);
		getReportColumns().add(column);
	}

	/**
	 * 加入一个参数并设置其所属报表
	 */
	public void addParameter(ReportParameter parameter) {
		parameter.setReport(this);
		getParameters().add(parameter);
	}
}
