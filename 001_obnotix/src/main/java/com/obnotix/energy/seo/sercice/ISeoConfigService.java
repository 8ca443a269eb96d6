package com.obnotix.energy.seo.sercice;

import com.obnotix.energy.seo.entity.SeoConfig;

import java.util.Map;

/**
 * SEO配置服务
 */
public interface ISeoConfigService {

	/**
	 * 取全部SEO配置，以URI为key
	 */
	public Map<String, SeoConfig> getAllSeoConfig();

}
