/*
 * Holds the system-wide settings: display names and branding, a debug switch, two parallel groups
 * of MISD engine connection and deployment settings (the second suffixed _net), and a Tomcat home
 * path. SystemConfigServiceImpl reads the row with the lowest id and saves by reusing that id,
 * which keeps the table to one live row. Each string field is capped at 255 by its column length
 * and by @Size, which is checked only when Bean Validation runs. The three boolean flags map to
 * non-null columns and default to false.
 */
package com.obnotix.common.config.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * 系统配置(全系统只保存一条记录)
 */
@Entity
@Table(name = "SYSTEM_CONFIG")
public class SystemConfig extends LongIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 系统名称
	 */
	@Column(name = "systemName", length = 255)
	@AnnoField(caption = "系统名称")
	@Size(max = 255)
	private String systemName;

	/**
	 * 前台系统名称
	 */
	@Column(name = "frontSystemName", length = 255)
	@AnnoField(caption = "前台系统名称")
	@Size(max = 255)
	private String frontSystemName;

	/**
	 * 公司名称
	 */
	@Column(name = "companyName", length = 255)
	@AnnoField(caption = "公司名称")
	@Size(max = 255)
	private String companyName;

	/**
	 * 版权信息
	 */
	@Column(name = "copyRight", length = 255)
	@AnnoField(caption = "版权信息")
	@Size(max = 255)
	private String copyRight;

	/**
	 * 系统版本
	 */
	@Column(name = "systemVersion", length = 255)
	@AnnoField(caption = "系统版本")
	@Size(max = 255)
	private String systemVersion;

	/**
	 * 调试模式
	 */
	@Column(name = "debug", nullable = false)
	@AnnoField(caption = "调试模式")
	private boolean debug;

	/**
	 * 系统Logo
	 */
	@Column(name = "systemLogo", length = 255)
	@AnnoField(caption = "系统Logo")
	@Size(max = 255)
	private String systemLogo;

	/**
	 * 是否启用MISD
	 */
	@Column(name = "misdActive", nullable = false)
	@AnnoField(caption = "是否启用MISD")
	private boolean misdActive;

	/**
	 * MISD引擎类型
	 */
	@Column(name = "misdEngineType", length = 255)
	@AnnoField(caption = "MISD引擎类型")
	@Size(max = 255)
	private String misdEngineType;

	/**
	 * MISD引擎版本
	 */
	@Column(name = "misdEngineVsesion", length = 255)
	@AnnoField(caption = "MISD引擎版本")
	@Size(max = 255)
	private String misdEngineVsesion;

	/**
	 * MISD引擎主机
	 */
	@Column(name = "misdEngineHost", length = 255)
	@AnnoField(caption = "MISD引擎主机")
	@Size(max = 255)
	private String misdEngineHost;

	/**
	 * MISD引擎端口
	 */
	@Column(name = "misdEngineHostPort", length = 255)
	@AnnoField(caption = "MISD引擎端口")
	@Size(max = 255)
	private String misdEngineHostPort;

	/**
	 * MISD引擎名称
	 */
	@Column(name = "misdEngineName", length = 255)
	@AnnoField(caption = "MISD引擎名称")
	@Size(max = 255)
	private String misdEngineName;

	/**
	 * MISD应用发布名称
	 */
	@Column(name = "misdAppPutoutName", length = 255)
	@AnnoField(caption = "MISD应用发布名称")
	@Size(max = 255)
	private String misdAppPutoutName;

	/**
	 * MISD应用角色名称
	 */
	@Column(name = "misdAppRoleName", length = 255)
	@AnnoField(caption = "MISD应用角色名称")
	@Size(max = 255)
	private String misdAppRoleName;

	/**
	 * MISD主目录
	 */
	@Column(name = "misdHome", length = 255)
	@AnnoField(caption = "MISD主目录")
	@Size(max = 255)
	private String misdHome;

	/**
	 * MISD Web发布路径
	 */
	@Column(name = "misdWebPutPath", length = 255)
	@AnnoField(caption = "MISD Web发布路径")
	@Size(max = 255)
	private String misdWebPutPath;

	/**
	 * MISD引擎日志路径
	 */
	@Column(name = "misdEngineLogPath", length = 255)
	@AnnoField(caption = "MISD引擎日志路径")
	@Size(max = 255)
	private String misdEngineLogPath;

	/**
	 * 是否启用MISD(.net)
	 */
	@Column(name = "misdActive_net", nullable = false)
	@AnnoField(caption = "是否启用MISD(.net)")
	private boolean misdActive_net;

	/**
	 * MISD引擎版本(.net)
	 */
	@Column(name = "misdEngineVsesion_net", length = 255)
	@AnnoField(caption = "MISD引擎版本(.net)")
	@Size(max = 255)
	private String misdEngineVsesion_net;

	/**
	 * MISD引擎主机(.net)
	 */
	@Column(name = "misdEngineHost_net", length = 255)
	@AnnoField(caption = "MISD引擎主机(.net)")
	@Size(max = 255)
	private String misdEngineHost_net;

	/**
	 * MISD引擎端口(.net)
	 */
	@Column(name = "misdEngineHostPort_net", length = 255)
	@AnnoField(caption = "MISD引擎端口(.net)")
	@Size(max = 255)
	private String misdEngineHostPort_net;

	/**
	 * MISD引擎名称(.net)
	 */
	@Column(name = "misdEngineName_net", length = 255)
	@AnnoField(caption = "MISD引擎名称(.net)")
	@Size(max = 255)
	private String misdEngineName_net;

	/**
	 * MISD应用发布名称(.net)
	 */
	@Column(name = "misdAppPutoutName_net", length = 255)
	@AnnoField(caption = "MISD应用发布名称(.net)")
	@Size(max = 255)
	private String misdAppPutoutName_net;

	/**
	 * MISD应用角色名称(.net)
	 */
	@Column(name = "misdAppRoleName_net", length = 255)
	@AnnoField(caption = "MISD应用角色名称(.net)")
	@Size(max = 255)
	private String misdAppRoleName_net;

	/**
	 * MISD主目录(.net)
	 */
	@Column(name = "misdHome_net", length = 255)
	@AnnoField(caption = "MISD主目录(.net)")
	@Size(max = 255)
	private String misdHome_net;

	/**
	 * MISD Web发布路径(.net)
	 */
	@Column(name = "misdWebPutPath_net", length = 255)
	@AnnoField(caption = "MISD Web发布路径(.net)")
	@Size(max = 255)
	private String misdWebPutPath_net;

	/**
	 * MISD引擎日志路径(.net)
	 */
	@Column(name = "misdEngineLogPath_net", length = 255)
	@AnnoField(caption = "MISD引擎日志路径(.net)")
	@Size(max = 255)
	private String misdEngineLogPath_net;

	/**
	 * Tomcat主目录
	 */
	@Column(name = "tomcatHome", length = 255)
	@AnnoField(caption = "Tomcat主目录")
	@Size(max = 255)
	private String tomcatHome;

	public String getSystemName() {
		return systemName;
	}

	/**
	 * Setters in this class store values as given, without trimming or length checks. Limits apply
	 * only at validation or in the database.
	 */
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	/**
	 * Independent of systemName, and either one may be null.
	 */
	public String getFrontSystemName() {
		return frontSystemName;
	}

	public void setFrontSystemName(String frontSystemName) {
		this.frontSystemName = frontSystemName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCopyRight() {
		return copyRight;
	}

	public void setCopyRight(String copyRight) {
		this.copyRight = copyRight;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	/**
	 * The field is a primitive, so a new instance reads false and the non-null debug column always
	 * receives a value.
	 */
	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Kept as a string of up to 255 characters. This class neither reads nor checks what it refers
	 * to.
	 */
	public String getSystemLogo() {
		return systemLogo;
	}

	public void setSystemLogo(String systemLogo) {
		this.systemLogo = systemLogo;
	}

	/**
	 * Switch for the first MISD group (misdEngine*, misdApp*, misdHome, misdWebPutPath,
	 * misdEngineLogPath), stored in its own non-null column.
	 */
	public boolean isMisdActive() {
		return misdActive;
	}

	public void setMisdActive(boolean misdActive) {
		this.misdActive = misdActive;
	}

	/**
	 * Free text. No fixed set of engine types is enforced here.
	 */
	public String getMisdEngineType() {
		return misdEngineType;
	}

	public void setMisdEngineType(String misdEngineType) {
		this.misdEngineType = misdEngineType;
	}

	public String getMisdEngineVsesion() {
		return misdEngineVsesion;
	}

	public void setMisdEngineVsesion(String misdEngineVsesion) {
		this.misdEngineVsesion = misdEngineVsesion;
	}

	public String getMisdEngineHost() {
		return misdEngineHost;
	}

	public void setMisdEngineHost(String misdEngineHost) {
		this.misdEngineHost = misdEngineHost;
	}

	/**
	 * The port is held as a string, so no numeric range is checked here.
	 */
	public String getMisdEngineHostPort() {
		return misdEngineHostPort;
	}

	public void setMisdEngineHostPort(String misdEngineHostPort) {
		this.misdEngineHostPort = misdEngineHostPort;
	}

	public String getMisdEngineName() {
		return misdEngineName;
	}

	public void setMisdEngineName(String misdEngineName) {
		this.misdEngineName = misdEngineName;
	}

	public String getMisdAppPutoutName() {
		return misdAppPutoutName;
	}

	public void setMisdAppPutoutName(String misdAppPutoutName) {
		this.misdAppPutoutName = misdAppPutoutName;
	}

	public String getMisdAppRoleName() {
		return misdAppRoleName;
	}

	public void setMisdAppRoleName(String misdAppRoleName) {
		this.misdAppRoleName = misdAppRoleName;
	}

	public String getMisdHome() {
		return misdHome;
	}

	public void setMisdHome(String misdHome) {
		this.misdHome = misdHome;
	}

	public String getMisdWebPutPath() {
		return misdWebPutPath;
	}

	public void setMisdWebPutPath(String misdWebPutPath) {
		this.misdWebPutPath = misdWebPutPath;
	}

	public String getMisdEngineLogPath() {
		return misdEngineLogPath;
	}

	public void setMisdEngineLogPath(String misdEngineLogPath) {
		this.misdEngineLogPath = misdEngineLogPath;
	}

	/**
	 * Stored in its own column, separate from misdActive, so the two groups can be switched on or
	 * off independently.
	 */
	public boolean isMisdActive_net() {
		return misdActive_net;
	}

	public void setMisdActive_net(boolean misdActive_net) {
		this.misdActive_net = misdActive_net;
	}

	public String getMisdEngineVsesion_net() {
		return misdEngineVsesion_net;
	}

	public void setMisdEngineVsesion_net(String misdEngineVsesion_net) {
		this.misdEngineVsesion_net = misdEngineVsesion_net;
	}

	public String getMisdEngineHost_net() {
		return misdEngineHost_net;
	}

	public void setMisdEngineHost_net(String misdEngineHost_net) {
		this.misdEngineHost_net = misdEngineHost_net;
	}

	/**
	 * Like misdEngineHostPort, the port is a string with no numeric check.
	 */
	public String getMisdEngineHostPort_net() {
		return misdEngineHostPort_net;
	}

	public void setMisdEngineHostPort_net(String misdEngineHostPort_net) {
		this.misdEngineHostPort_net = misdEngineHostPort_net;
	}

	public String getMisdEngineName_net() {
		return misdEngineName_net;
	}

	public void setMisdEngineName_net(String misdEngineName_net) {
		this.misdEngineName_net = misdEngineName_net;
	}

	public String getMisdAppPutoutName_net() {
		return misdAppPutoutName_net;
	}

	public void setMisdAppPutoutName_net(String misdAppPutoutName_net) {
		this.misdAppPutoutName_net = misdAppPutoutName_net;
	}

	public String getMisdAppRoleName_net() {
		return misdAppRoleName_net;
	}

	public void setMisdAppRoleName_net(String misdAppRoleName_net) {
		this.misdAppRoleName_net = misdAppRoleName_net;
	}

	public String getMisdHome_net() {
		return misdHome_net;
	}

	public void setMisdHome_net(String misdHome_net) {
		this.misdHome_net = misdHome_net;
	}

	public String getMisdWebPutPath_net() {
		return misdWebPutPath_net;
	}

	public void setMisdWebPutPath_net(String misdWebPutPath_net) {
		this.misdWebPutPath_net = misdWebPutPath_net;
	}

	public String getMisdEngineLogPath_net() {
		return misdEngineLogPath_net;
	}

	public void setMisdEngineLogPath_net(String misdEngineLogPath_net) {
		this.misdEngineLogPath_net = misdEngineLogPath_net;
	}

	/**
	 * A free-text path. Nothing here checks that it exists.
	 */
	public String getTomcatHome() {
		return tomcatHome;
	}

	public void setTomcatHome(String tomcatHome) {
		this.tomcatHome = tomcatHome;
	}

}
