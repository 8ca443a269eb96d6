package com.obnotix.common.config.service;

import com.obnotix.common.config.domain.SystemConfig;

/**
 * 系统配置服务
 */
public interface ISystemConfigService {

	/**
	 * 取系统配置，没有时返回null
	 */
	public SystemConfig getSystemConfig();

	/**
	 * 保存系统配置：已有记录时更新该记录，否则新增
	 */
	public void saveSystemConfig(SystemConfig systemConfig);

}
