/*
 * One query parameter of a report, stored in REPORT_PARAMETER with its owning Report. It records
 * the column or procedure parameter it binds to, how values are compared and how the user enters
 * them. The ENTER_ constants are the only input modes the save service accepts, and modes other
 * than text and date require a dictionary name.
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
 * 报表参数。表、视图的报表中是对列column的过滤条件(按matchType比较)；存储过程的报表中是其参数(column为参数名)。
 * enterType为参数页面的输入方式：text、date、select(字典下拉)、tree(字典树)、multi(字典多选)、list(字典列表)，
 * 后四种使用字典dictName。
 */
@Entity
@Table(name = "REPORT_PARAMETER")
public class ReportParameter extends LongIdEntity {

	private static final long serialVersionUID = 1L;

	/** 输入方式 */
	public static final String ENTER_TEXT = "text";
	/**
	 * Text and date need no dictionary, while select, tree, multi and list do, as checked in
	 * ReportServiceImpl.save.
	 */
	public static final String ENTER_DATE = "date";
	public static final String ENTER_SELECT = "select";
	public static final String ENTER_TREE = "tree";
	public static final String ENTER_MULTI = "multi";
	public static final String ENTER_LIST = "list";

	/**
	 * 所属报表
	 */
	@ManyToOne
	@JoinColumn(name = "report_id", nullable = false)
	private Report report;

	/**
	 * 列名(存储过程为参数名)
	 */
	@Column(name = "paramColumn", length = 128)
	@AnnoField(caption = "列名")
	@Size(max = 128)
	private String column;

	/**
	 * 参数名
	 */
	@Column(name = "name", length = 128, nullable = false)
	@AnnoField(caption = "参数名")
	@Size(min = 1, max = 128)
	private String name;

	/**
	 * 提示文字
	 */
	@Column(name = "promptText", length = 200)
	@AnnoField(caption = "提示文字")
	@Size(max = 200)
	private String promptText;

	/**
	 * 比较方式：EQ、NE、LIKE、GT、LT、GE、LE、IN
	 */
	@Column(name = "matchType", length = 20)
	@AnnoField(caption = "比较方式")
	@Size(max = 20)
	private String matchType;

	/**
	 * 输入方式
	 */
	@Column(name = "enterType", length = 20)
	@AnnoField(caption = "输入方式")
	@Size(max = 20)
	private String enterType;

	/**
	 * 字典名称
	 */
	@Column(name = "dictName", length = 100)
	@AnnoField(caption = "字典名称")
	@Size(max = 100)
	private String dictName;

	/**
	 * 顺序
	 */
	@Column(name = "sortNo")
	@AnnoField(caption = "顺序")
	private Integer sortNo;

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		// For procedure reports this holds the parameter name; the save service falls back to the
		// parameter name when no column is given.
		this.column = column;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPromptText() {
		return promptText;
	}

	public void setPromptText(String promptText) {
		this.promptText = promptText;
	}

	public String getMatchType() {
		return matchType;
	}

	public void setMatchType(String matchType) {
		// The save service stores this upper-cased, rejects values outside EQ, NE, LIKE, GT, LT,
		// GE, LE and IN, and turns a blank one into EQ.
		this.matchType = matchType;
	}

	public String getEnterType() {
		return enterType;
	}

	public void setEnterType(String enterType) {
		this.enterType = enterType;
	}

	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}

	public Integer getSortNo() {
		return sortNo;
	}

	/**
	 * Parameters are numbered from 1 in submission order, and skipped entries take no number.
	 */
	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}
}
