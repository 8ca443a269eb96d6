/*
 * One selected column of a report with its display heading and position, stored in REPORT_COLUMN.
 * The owning Report must be set before saving because report_id is non-null, and sortNo drives the
 * order of Report.getReportColumns.
 */
package com.obnotix.common.report.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * 报表列：元数据的一列及其在报表中的标题
 */
@Entity
@Table(name = "REPORT_COLUMN")
public class ReportColumn extends LongIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 所属报表
	 */
	@ManyToOne
	@JoinColumn(name = "report_id", nullable = false)
	private Report report;

	/**
	 * 列名
	 */
	@Column(name = "columnName", length = 128, nullable = false)
	@AnnoField(caption = "列名")
	@Size(min = 1, max = 128)
	private String columnName;

	/**
	 * 列标题
	 */
	@Column(name = "head", length = 200)
	@AnnoField(caption = "列标题")
	@Size(max = 200)
	private String head;

	/**
	 * 顺序
	 */
	@Column(name = "sortNo")
	@AnnoField(caption = "顺序")
	private Integer sortNo;

	public Report getReport() {
		return report;
	}

	/**
	 * This is normally set through Report.addReportColumn rather than directly, so the column also
	 * lands in the report's list.
	 */
	public void setReport(Report report) {
		this.report = report;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public Integer getSortNo() {
		return sortNo;
	}

	/**
	 * ReportServiceImpl numbers columns from 1 in the order of the submitted ids.
	 */
	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}
}
