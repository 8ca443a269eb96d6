/*
 * Saves a report together with its columns and parameters from parallel form data: id arrays fix
 * the order, and maps keyed by those ids supply each field. Inputs are trimmed, blanks turn into
 * defaults, and names, comparison and input modes are validated, with any violation raised as
 * BaseException. An existing report is loaded and updated in place, with its child lists cleared
 * and rebuilt; a new one is persisted. After the flush, the generated files under a renamed
 * report's old name are removed.
 */
package com.obnotix.common.report.service.impl;

import com.obnotix.birt.report.BuildSerivce;
import com.obnotix.common.report.dao.ReportDao;
import com.obnotix.common.report.domain.Report;
import com.obnotix.common.report.domain.ReportColumn;
import com.obnotix.common.report.domain.ReportParameter;
import com.obnotix.common.report.service.IReportService;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 报表服务实现
 */
@Service
@Transactional
public class ReportServiceImpl extends GeneralServiceImpl<Report, ReportDao> implements IReportService {

	/** 参数名称：字母(含中文)、数字、下划线，用作报表参数名和参数页面的字段名 */
	private static final Pattern PARAMETER_NAME = Pattern.compile("[\\p{L}\\p{N}_]+");

	/** 字典名称：字母(含中文)、数字、下划线、点、减号(参数页面的字典标签原样输出它) */
	private static final Pattern DICT_NAME = Pattern.compile("[\\p{L}\\p{N}_.\\-]+");

	/** 允许的比较方式 */
	public static final List<String> MATCH_TYPES = Collections.unmodifiableList(
			Arrays.asList("EQ", "NE", "LIKE", "GT", "LT", "GE", "LE", "IN"));

	/** 允许的输入方式 */
	public static final List<String> ENTER_TYPES = Collections.unmodifiableList(Arrays.asList(
			ReportParameter.ENTER_TEXT, ReportParameter.ENTER_DATE, ReportParameter.ENTER_SELECT,
			ReportParameter.ENTER_TREE, ReportParameter.ENTER_MULTI, ReportParameter.ENTER_LIST));

	@Override
	public Report save(Report entity, Long[] colids, Map<Long, String> columnNames, Map<Long, String> columnHeads,
			Long[] parids, Map<Long, String> columns, Map<Long, String> names, Map<Long, String> matchTypes,
			Map<Long, String> promptTexts, Map<Long, String> enterTypes, Map<Long, String> dictNames) {
		if (entity == null) {
			throw new BaseException("保存报表信息失败");
		}
		String name = trim(entity.getName());
		if (name == null) {
			throw new BaseException("报表名称不能为空！");
		}
		// For example, 'a/b', 'a\b' and '.hidden' are all rejected, while a name like 'sales.v2'
		// passes.
		if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.startsWith(".")) {
			// 名称是生成文件的基本名，不能带目录
			throw new BaseException("报表名称不合法！");
		}
		Report same = getDefaultDAO().findUniqueByProperty("name", name);

		// A match is allowed only when it is this same report, so re-saving an unchanged name is
		// not a duplicate. For a new report entity.getId() is null, so any match is rejected.
		if (same != null && !same.getId().equals(entity.getId())) {
			throw new BaseException("报表名称已存在！");
		}

		Report target = entity;
		String oldName = null;
		if (entity.getId() != null) {
			// Fields are copied onto the loaded instance, so the child lists cleared below belong
			// to the persisted report and orphan removal deletes the old rows.
			target = getDefaultDAO().findById(entity.getId());
			if (target == null) {
				throw new BaseException("报表不存在！");
			}
			oldName = target.getName();
			target.setName(name);
			target.setTitle(entity.getTitle());
			target.setMetadataid(entity.getMetadataid());
			target.setMetaName(entity.getMetaName());
			target.setProcedure(entity.isProcedure());
			target.setDescription(entity.getDescription());
		}
		target.setSaveTime(new Date());

		// 列
		target.getReportColumns().clear();
		Set<String> seen = new HashSet<String>();
		int sortNo = 1;
		if (colids != null) {
			for (Long id : colids) {
				String columnName = trim(get(columnNames, id));
				// Blank names are skipped and repeated names are silently dropped, keeping the
				// first. For example, ids [3,5,7] naming A, B and A give columns A(1) and B(2).
				if (columnName == null || !seen.add(columnName)) {
					continue;
				}
				ReportColumn rc = new ReportColumn();
				rc.setColumnName(limit(columnName, 128, "列名"));
				String head = trim(get(columnHeads, id));
				// A blank heading falls back to the column name, and limit throws rather than
				// truncating overlong text.
				rc.setHead(limit(head == null ? columnName : head, 200, "列标题"));
				rc.setSortNo(sortNo++);
				target.addReportColumn(rc);
			}
		}
		// This is checked after filtering, so a submission whose ids all map to blank or missing
		// names still fails.
		if (target.getReportColumns().isEmpty()) {
			throw new BaseException("没有选择列信息！");
		}

		// 参数
		target.getParameters().clear();
		seen.clear();
		sortNo = 1;
		if (parids != null) {
			for (Long id : parids) {
				String column = trim(get(columns, id));
				String paramName = trim(get(names, id));
				if (paramName == null) {
					paramName = column;
				}
				// The parameter name defaults to the column; if both are blank, the entry is
				// skipped instead of failing.
				if (paramName == null) {
					continue;
				}
				if (!PARAMETER_NAME.matcher(paramName).matches()) {
					throw new BaseException("参数名称不合法(只能由字母、数字和下划线组成)：" + paramName);
				}
				// Unlike a repeated column, a repeated parameter name is an error rather than
				// being dropped.
				if (!seen.add(paramName)) {
					throw new BaseException("参数名称重复：" + paramName);
				}
				ReportParameter rp = new ReportParameter();
				rp.setColumn(limit(column == null ? paramName : column, 128, "参数列名"));
				rp.setName(limit(paramName, 128, "参数名"));
				String prompt = trim(get(promptTexts, id));
				rp.setPromptText(limit(prompt == null ? paramName : prompt, 200, "提示文字"));
				String matchType = trim(get(matchTypes, id));
				// Case is normalized before the list check, so 'like' becomes LIKE.
				matchType = matchType == null ? "EQ" : matchType.toUpperCase();
				if (!MATCH_TYPES.contains(matchType)) {
					throw new BaseException("参数" + paramName + "的比较方式不合法：" + matchType);
				}
				rp.setMatchType(matchType);
				String enterType = trim(get(enterTypes, id));
				enterType = enterType == null ? ReportParameter.ENTER_TEXT : enterType.toLowerCase();
				if (!ENTER_TYPES.contains(enterType)) {
					throw new BaseException("参数" + paramName + "的输入方式不合法：" + enterType);
				}
				rp.setEnterType(enterType);
				String dictName = trim(get(dictNames, id));
				// Only text and date may omit the dictionary; a dictionary given for them is still
				// validated and stored.
				if (dictName == null && !ReportParameter.ENTER_TEXT.equals(enterType)
						&& !ReportParameter.ENTER_DATE.equals(enterType)) {
					throw new BaseException("参数" + paramName + "需要字典名称！");
				}
				if (dictName != null && !DICT_NAME.matcher(dictName).matches()) {
					throw new BaseException("参数" + paramName + "的字典名称不合法：" + dictName);
				}
				rp.setDictName(limit(dictName, 100, "字典名称"));
				rp.setSortNo(sortNo++);
				target.addParameter(rp);
			}
		}

		if (target.getId() == null) {
			getDefaultDAO().getEntityManager().persist(target);
		}
		// Flushing first means a constraint failure throws before the old name's files are
		// deleted.
		getDefaultDAO().getEntityManager().flush();
		if (oldName != null && !oldName.equals(name)) {
			// 改名后旧名称的生成文件不再属于任何报表
			BuildSerivce.deleteReportFiles(oldName);
		}
		return target;
	}

	private static String get(Map<Long, String> map, Long id) {
		return map == null ? null : map.get(id);
	}

	private static String limit(String s, int max, String label) {
		if (s != null && s.length() > max) {
			throw new BaseException(label + "不能超过" + max + "个字符：" + s);
		}
		return s;
	}

	private static String trim(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		// Whitespace-only input becomes null, so every blank check above is a simple null test.
		return s.length() == 0 ? null : s;
	}
}
