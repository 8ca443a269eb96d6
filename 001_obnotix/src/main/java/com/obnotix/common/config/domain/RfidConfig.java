/*
 * One user's RFID reader connection settings, held as free-text strings for model, connection type
 * and address. The userName column is unique, and RfidConfigServiceImpl looks rows up by it and
 * reuses the stored id on save, which keeps each user to a single row.
 */
package com.obnotix.common.config.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * RFID设备连接配置(每个用户一条记录)
 */
@Entity
@Table(name = "RFID_CONFIG")
public class RfidConfig extends LongIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 设备型号
	 */
	@Column(name = "model", length = 60)
	@AnnoField(caption = "设备型号")
	@Size(max = 60)
	private String model;

	/**
	 * 连接方式
	 */
	@Column(name = "connectType", length = 30)
	@AnnoField(caption = "连接方式")
	@Size(max = 30)
	private String connectType;

	/**
	 * 连接地址(端口)
	 */
	@Column(name = "address", length = 255)
	@AnnoField(caption = "连接地址")
	@Size(max = 255)
	private String address;

	/**
	 * 所属用户名
	 */
	@Column(name = "userName", length = 100, unique = true)
	@AnnoField(caption = "用户名")
	@Size(max = 100)
	private String userName;

	public RfidConfig() {
		super();
	}

	/**
	 * The id is left unset, so the instance counts as new unless RfidConfigServiceImpl.saveConfig
	 * copies in the stored row's id.
	 */
	public RfidConfig(String model, String connectType, String address, String userName) {
		super();
		this.model = model;
		this.connectType = connectType;
		this.address = address;
		this.userName = userName;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getConnectType() {
		return connectType;
	}

	public void setConnectType(String connectType) {
		this.connectType = connectType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
