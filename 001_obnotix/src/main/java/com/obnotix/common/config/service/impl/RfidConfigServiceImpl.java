/*
 * Looks up and inserts or updates per-user RFID settings, keyed by userName.
 */
package com.obnotix.common.config.service.impl;

import com.obnotix.common.config.dao.RfidConfigDao;
import com.obnotix.common.config.domain.RfidConfig;
import com.obnotix.common.config.service.IRfidConfigService;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * RFID设备连接配置服务实现
 */
@Service("rfidConfigService")
public class RfidConfigServiceImpl extends GeneralServiceImpl<RfidConfig, RfidConfigDao> implements IRfidConfigService {

	@Override
	public RfidConfig getConfig(String userName) {
		if (userName == null) {
			return null;
		}
		// Ordered by id, so if several rows share a user name, the oldest one is returned.
		List<RfidConfig> list = getDefaultDAO().query(
				"SELECT e FROM RfidConfig e WHERE e.userName = ?1 ORDER BY e.id", new Object[] { userName });
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void saveConfig(RfidConfig rfidConfig) {
		// The user's stored row keeps its id, so saving again updates it.
		RfidConfig stored = getConfig(rfidConfig.getUserName());
		// A null userName finds nothing, so the config is then saved exactly as given.
		if (stored != null) {
			rfidConfig.setId(stored.getId());
		}
		save(rfidConfig);
	}

}
