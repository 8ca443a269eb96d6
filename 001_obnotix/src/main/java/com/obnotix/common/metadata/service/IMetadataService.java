package com.obnotix.common.metadata.service;

import com.obnotix.common.metadata.domain.Metadata;
import com.obnotix.core.service.IGeneralService;

/**
 * 元数据服务：从数据库自身的JDBC元数据读取表、视图和存储过程(H2函数别名)并保存。
 * 重新读取时更新结构；已填写的说明保留，未填写的取数据库注释；列(参数)按名称对应，消失的列(参数)删除。
 */
public interface IMetadataService extends IGeneralService<Metadata> {

	/**
	 * 读取所有表、视图和存储过程
	 *
	 * @return 读取到的对象数
	 */
	int initAllMetadata() throws Exception;

	/**
	 * 读取所有表；数据库中已不存在且未被报表使用的表元数据被删除
	 *
	 * @return 读取到的表数
	 */
	int initAllTableMetadata() throws Exception;

	/**
	 * 读取所有视图(规则同表)
	 */
	int initAllViewMetadata() throws Exception;

	/**
	 * 读取所有存储过程(规则同表)
	 */
	int initAllProcedureMetadata() throws Exception;

	/**
	 * 重新读取一个元数据
	 *
	 * @return 元数据存在且数据库中仍有该对象时为true
	 */
	boolean initOneMetadata(Long id) throws Exception;

	/**
	 * 使用该元数据的报表数量
	 */
	long countReports(Long metadataId);
}
