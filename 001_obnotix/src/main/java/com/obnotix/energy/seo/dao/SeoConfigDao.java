/*
 * Repository bean giving data access to SEO configuration records keyed by Long id, with every
 * operation inherited from the generic entity DAO base.
 */
package com.obnotix.energy.seo.dao;

import com.obnotix.core.dao.impl.EntityDaoSupport;
import com.obnotix.energy.seo.entity.SeoConfig;

import org.springframework.stereotype.Repository;

/**
 * SEO配置DAO
 */
@Repository
public class SeoConfigDao extends EntityDaoSupport<SeoConfig, Long> {

	private static final long serialVersionUID = 1L;

}
