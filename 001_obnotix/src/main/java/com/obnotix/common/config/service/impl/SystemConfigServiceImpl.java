package com.obnotix.common.config.service.impl;

import com.obnotix.common.config.dao.SystemConfigDao;
import com.obnotix.common.config.domain.SystemConfig;
import com.obnotix.common.config.service.ISystemConfigService;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 系统配置服务实现
 */
@Service("systemConfigService")
public class SystemConfigServiceImpl extends GeneralServiceImpl<SystemConfig, SystemConfigDao> implements ISystemConfigService {

	@Override
	public SystemConfig getSystemConfig() {
		// Should more than one row exist, the oldest one is the configuration.
		List<SystemConfig> list = getDefaultDAO().query("SELECT e FROM SystemConfig e ORDER BY e.id");
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void saveSystemConfig(SystemConfig systemConfig) {
		// The stored row's id is reused, so a config built from scratch replaces that row instead
		// of adding a second one.
		SystemConfig stored = getSystemConfig();
		if (stored != null) {
			systemConfig.setId(stored.getId());
		}
		save(systemConfig);
	}

}
