package com.obnotix.common.config.service;

import com.obnotix.common.config.domain.RfidConfig;

/**
 * RFID设备连接配置服务
 */
public interface IRfidConfigService {

	/**
	 * 取用户的RFID配置，没有时返回null
	 */
	public RfidConfig getConfig(String userName);

	/**
	 * 保存RFID配置：该用户已有记录时更新该记录，否则新增
	 */
	public void saveConfig(RfidConfig rfidConfig);

}
