package com.obnotix.common.report.service;

import com.obnotix.common.report.domain.Report;
import com.obnotix.core.service.IGeneralService;

import java.util.Map;

/**
 * 报表服务
 */
public interface IReportService extends IGeneralService<Report> {

	/**
	 * 保存报表及其列和参数(原有的列和参数全部替换)。
	 *
	 * @param entity 报表(新建或已保存的)
	 * @param colids 选中列的标识，按报表列顺序
	 * @param columnNames 标识 → 列名
	 * @param columnHeads 标识 → 列标题(空时用列名)
	 * @param parids 参数的标识，按参数顺序；没有参数时为null
	 * @param columns 标识 → 参数过滤的列名(存储过程为参数名)
	 * @param names 标识 → 参数名(空时用列名)
	 * @param matchTypes 标识 → 比较方式(EQ、NE、LIKE、GT、LT、GE、LE、IN，空时EQ)
	 * @param promptTexts 标识 → 提示文字(空时用参数名)
	 * @param enterTypes 标识 → 输入方式(text、date、select、tree、multi、list，空时text)
	 * @param dictNames 标识 → 字典名称(select、tree、multi、list必填)
	 * @return 保存后的报表(带列和参数)
	 * @throws com.obnotix.core.exception.BaseException 名称重复、没有列、参数不合法时
	 */
	Report save(Report entity, Long[] colids, Map<Long, String> columnNames, Map<Long, String> columnHeads,
			Long[] parids, Map<Long, String> columns, Map<Long, String> names, Map<Long, String> matchTypes,
			Map<Long, String> promptTexts, Map<Long, String> enterTypes, Map<Long, String> dictNames);
}
