/*
 * Data access for Report entities keyed by Long, with all behaviour inherited from
 * EntityDaoSupport.
 */
package com.obnotix.common.report.dao;

import com.obnotix.common.report.domain.Report;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * 报表DAO
 */
@Repository
public class ReportDao extends EntityDaoSupport<Report, Long> {

	private static final long serialVersionUID = 1L;

}
