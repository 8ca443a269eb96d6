/*
 * Service bean that loads every SEO config and indexes it by its URI string.
 */
package com.obnotix.energy.seo.sercice.impl;

import com.obnotix.core.service.impl.GeneralServiceImpl;
import com.obnotix.energy.seo.dao.SeoConfigDao;
import com.obnotix.energy.seo.entity.SeoConfig;
import com.obnotix.energy.seo.sercice.ISeoConfigService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * SEO配置服务实现
 */
@Service("seoConfigService")
public class SeoConfigServiceImpl extends GeneralServiceImpl<SeoConfig, SeoConfigDao> implements ISeoConfigService {

	@Override
	public Map<String, SeoConfig> getAllSeoConfig() {
		// A HashMap, since the whole map is put into the caches and must be serializable.
		Map<String, SeoConfig> map = new HashMap<String, SeoConfig>();
		// Reads all rows from the database on each call.
		List<SeoConfig> list = getDefaultDAO().findAll();
		// A null list yields an empty map, never null.
		if (list != null) {
			for (SeoConfig seoConfig : list) {
				// Rows without a URI are skipped. If two rows shared a URI, the later one in the
				// list would win, though the unique column prevents that in stored data.
				if (seoConfig.getUri() != null) {
					map.put(seoConfig.getUri(), seoConfig);
				}
			}
		}
		return map;
	}

}
