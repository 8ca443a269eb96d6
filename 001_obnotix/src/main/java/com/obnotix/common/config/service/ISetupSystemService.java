package com.obnotix.common.config.service;

/**
 * 系统初始数据
 */
public interface ISetupSystemService {

	/**
	 * 空库时建立超级管理员(admin/admin，所在根部门)、管理菜单与访问控制信息；已有的数据不改动
	 */
	void init();
}
