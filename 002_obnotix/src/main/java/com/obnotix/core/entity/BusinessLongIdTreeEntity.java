/*
 * Mapped base for tree-node entities with Long ids, built on LongIdTreeEntity, that adds the same
 * audit columns as the flat business bases. It records the unit code and user id of whoever added
 * the row and of whoever last changed it, both times, a delete flag and a workflow instance id.
 * The four code fields each have a non-mapped mc companion for display text. AnnoField marks the
 * code fields with the DEPT or USER dictionary names. Setting the change fields and the mc
 * companions is left to callers.
 */
package com.obnotix.core.entity;

import com.obnotix.core.entity.annotations.AnnoField;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@MappedSuperclass
public abstract class BusinessLongIdTreeEntity extends LongIdTreeEntity {
	private static final long serialVersionUID = -4571625690108420293L;

	/**
	 * 登记单位机构代码
	 */
	@Column(name = "add_user_jgdm", length = 64)
	@AnnoField(caption = "登记单位机构代码", dictname = "DEPT")
	private String addUserJgdm;
	
	@Transient
	private String addUserJgdmmc;

	/**
	 * 登记人代码
	 */
	@Column(name = "add_user_id", length = 64)
	@AnnoField(caption = "登记人代码", dictname = "USER")
	private String addUserId;
	
	@Transient
	private String addUserIdmc;

	/**
	 * 登记时间
	 */
	@Column(name = "add_time")
	@Temporal(TemporalType.TIMESTAMP)
	@AnnoField(caption = "登记时间")
	private Date addTime = new Date();

	/**
	 * 变更单位机构代码
	 */
	@Column(name = "modify_user_jgdm", length = 64)
	@AnnoField(caption = "变更单位机构代码", dictname = "DEPT")
	private String modifyUserJgdm;
	
	/**
	 * Also unmapped, as is modifyUserIdmc below.
	 */
	@Transient
	private String modifyUserJgdmmc;

	/**
	 * 变更人代码
	 */
	@Column(name = "modify_user_id", length = 64)
	@AnnoField(caption = "变更人代码", dictname = "USER")
	private String modifyUserId;
	
	@Transient
	private String modifyUserIdmc;

	/**
	 * 变更时间
	 */
	@Column(name = "modify_time")
	@Temporal(TemporalType.TIMESTAMP)
	@AnnoField(caption = "变更时间")
	private Date modifyTime;

	/**
	 * 删除状态
	 */
	@Column(name = "delete_status")
	@AnnoField(caption = "删除状态")
	private boolean deleteStatus=false;
	
	/**
	 * 工作流实例id
	 */
	@Column(length=64)
	@AnnoField(caption = "工作流实例id")
	private String piid;

	public String getAddUserJgdm() {
		return addUserJgdm;
	}

	public void setAddUserJgdm(String addUserJgdm) {
		this.addUserJgdm = addUserJgdm;
	}

	public String getAddUserJgdmmc() {
		return addUserJgdmmc;
	}

	public void setAddUserJgdmmc(String addUserJgdmmc) {
		this.addUserJgdmmc = addUserJgdmmc;
	}

	public String getAddUserId() {
		return addUserId;
	}

	public void setAddUserId(String addUserId) {
		this.addUserId = addUserId;
	}

	public String getAddUserIdmc() {
		return addUserIdmc;
	}

	public void setAddUserIdmc(String addUserIdmc) {
		this.addUserIdmc = addUserIdmc;
	}

	/**
	 * Starts as the construction time of the object; loading a node puts the stored add_time in
	 * its place.
	 */
	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public String getModifyUserJgdm() {
		return modifyUserJgdm;
	}

	public void setModifyUserJgdm(String modifyUserJgdm) {
		this.modifyUserJgdm = modifyUserJgdm;
	}

	public String getModifyUserJgdmmc() {
		return modifyUserJgdmmc;
	}

	public void setModifyUserJgdmmc(String modifyUserJgdmmc) {
		this.modifyUserJgdmmc = modifyUserJgdmmc;
	}

	public String getModifyUserId() {
		return modifyUserId;
	}

	public void setModifyUserId(String modifyUserId) {
		this.modifyUserId = modifyUserId;
	}

	public String getModifyUserIdmc() {
		return modifyUserIdmc;
	}

	public void setModifyUserIdmc(String modifyUserIdmc) {
		this.modifyUserIdmc = modifyUserIdmc;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	/**
	 * Primitive, so every new node begins with the flag false.
	 */
	public boolean isDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(boolean deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public String getPiid() {
		return piid;
	}

	public void setPiid(String piid) {
		this.piid = piid;
	}
}
