/*
 * Base for dictionary entries: a code and a name inside a dictionary category (ZDLB) with its
 * caption, plus a status flag, on top of LongIdEntity. Every string setter trims its argument and
 * keeps null as null, so values set through them carry no outer spaces; for example, setDM(" A01
 * ") stores "A01".
 */
package com.obnotix.core.entity;

import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.Size;

/**
 * 数据字典抽象类
 */
@MappedSuperclass
public abstract class BaseCodeEntity extends LongIdEntity {

	/**
	 * 代码
	 */
	@Column(name = "DM", length = 50, nullable = false)
	@AnnoField(caption = "代码")
	@Size(min=1, max=50)
	private String DM;

	/**
	 * 名称
	 */
	@Column(name = "MC", length = 250, nullable = false)
	@AnnoField(caption = "名称")
	@Size(min=1, max=250)
	private String MC;

	/**
	 * 字典类别
	 */
	@Column(name = "ZDLB", length = 60, nullable = false)
	@AnnoField(caption = "字典类别")
	@Size(min=1, max=60)
	private String ZDLB;

	/**
	 * 字典类别名称
	 */
	@Column(name = "ZDLBMC", length = 200, nullable = false)
	@AnnoField(caption = "字典类别名称")
	@Size(min=1, max=200)
	private String ZDLBMC;

	/**
	 * 状态
	 */
	@Column(name = "STATUS", nullable = true)
	@AnnoField(caption = "状态")
	private Boolean STATUS = false;

	public String getDM() {
		return DM;
	}

	public void setDM(String dm) {
		DM = dm == null ? null : dm.trim();
	}

	public String getMC() {
		return MC;
	}

	public void setMC(String mc) {
		MC = mc == null ? null : mc.trim();
	}

	public String getZDLB() {
		return ZDLB;
	}

	public void setZDLB(String zdlb) {
		ZDLB = zdlb == null ? null : zdlb.trim();
	}

	public String getZDLBMC() {
		return ZDLBMC;
	}

	public void setZDLBMC(String zdlbmc) {
		ZDLBMC = zdlbmc == null ? null : zdlbmc.trim();
	}

	/**
	 * A null status, as a row with an empty STATUS column loads, reads as false.
	 */
	public boolean isSTATUS() {
		return STATUS != null && STATUS;
	}

	/**
	 * Takes a primitive, so this setter never stores null.
	 */
	public void setSTATUS(boolean status) {
		STATUS = status;
	}
}
