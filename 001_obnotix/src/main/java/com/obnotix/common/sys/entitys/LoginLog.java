/*
 * Persistent record of one login or logout event, mapped to table LOGIN_LOG, with its Long id
 * supplied by the base class. It holds a user name, the client IP, an operation text and a
 * timestamp stored with both date and time. The class fills in no values itself, so callers set
 * all four fields through the setters before saving. Any field left unset is stored as null,
 * because no column is declared non-nullable.
 */
package com.obnotix.common.sys.entitys;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 登录日志(每次登录、退出各一条)
 */
@Entity
@Table(name = "LOGIN_LOG")
public class LoginLog extends LongIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 用户名
	 */
	@Column(name = "userName", length = 100)
	@AnnoField(caption = "用户名")
	private String userName;

	/**
	 * 客户端IP
	 */
	@Column(name = "ip", length = 255)
	@AnnoField(caption = "IP")
	private String ip;

	/**
	 * 操作("登录"或"退出")
	 */
	@Column(name = "operation", length = 20)
	@AnnoField(caption = "操作")
	private String operation;

	/**
	 * 时间
	 */
	@Column(name = "logTime")
	@Temporal(TemporalType.TIMESTAMP)
	@AnnoField(caption = "时间")
	private Date logTime;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getOperation() {
		return operation;
	}

	/**
	 * Any text is accepted here; only the column length of 20 bounds what the database can store.
	 */
	public void setOperation(String operation) {
		this.operation = operation;
	}

	public Date getLogTime() {
		return logTime;
	}

	public void setLogTime(Date logTime) {
		this.logTime = logTime;
	}

}
