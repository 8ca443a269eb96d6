/*
 * Adds audit columns to a tree entity that uses a generated UUID string key: the organization code
 * and user code of whoever created and last modified the row, the creation and modification times,
 * a logical-delete flag and a workflow instance id. As a mapped superclass, it has no table of its
 * own; each concrete subclass inherits these columns. Code columns carry AnnoField dictname values
 * DEPT or USER, so reflection-based code can tell which dictionary a code belongs to. Each code
 * column is paired with a transient string that JPA never stores. The addTime and deleteStatus
 * fields are initialized when the object is constructed.
 */
package com.obnotix.core.entity;

import com.obnotix.core.entity.annotations.AnnoField;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * 树形业务实体基类（使用UUID作为ID）
 */
@MappedSuperclass
public abstract class BusinessStringIdTreeEntity extends StringIdTreeEntity{

	private static final long serialVersionUID = -5648951777991900089L;
	
	/**
	 * 添加人原工作机构（代码）
	 */
	@Column(name = "add_user_jgdm", length=64)
	@AnnoField(caption = "登记单位机构代码", dictname="DEPT")
	private String addUserJgdm;
	/**
	 * Transient, so JPA neither writes it nor fills it when the entity is loaded; it holds null on
	 * a loaded entity until some caller sets it.
	 */
	@Transient
	private String addUserJgdmmc;
	/**
	 * 登记人（用户代码）
	 */
	@Column(name = "add_user_id", length=64)
	@AnnoField(caption = "登记人代码", dictname="USER")
	private String addUserId;
	@Transient
	private String addUserIdmc;
	/**
	 * 添加时间
	 */
	@Column(name = "add_time")
    @Temporal(value=TemporalType.TIMESTAMP)
	@AnnoField(caption = "登记时间")
	private Date addTime = new Date();
	/**
	 * 修改人原工作单位（机构）
	 */
	@Column(name = "modify_user_jgdm", length=64)
	@AnnoField(caption = "变更单位机构代码", dictname="DEPT")
	private String modifyUserJgdm;
	@Transient
	private String modifyUserJgdmmc;
	/**
	 * 修改人id（用户代码）
	 */
	@Column(name = "modify_user_id", length=64)
	@AnnoField(caption = "变更人代码", dictname="USER")
	private String modifyUserId;
	@Transient
	private String modifyUserIdmc;
	/**
	 * 修改时间
	 */
	@Column(name = "modify_time")
    @Temporal(value=TemporalType.TIMESTAMP)
	@AnnoField(caption = "变更时间")
	private Date modifyTime;
	/**
	 * 删除标识（逻辑删除）
	 */
	@Column(name="delete_status")
	@AnnoField(caption = "删除状态")
	private boolean deleteStatus = false;
	/**
	 * 关联的工作流实例id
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
	 * On a new instance this is the moment of construction unless setAddTime replaced it; on a
	 * loaded entity the stored column value overwrites that default.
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
	/**
	 * Unlike addTime, this field has no initializer, so it stays null until setModifyTime is
	 * called or a stored value is loaded.
	 */
	public Date getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}
	/**
	 * False on every newly constructed instance, and as a primitive it can never be null.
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
