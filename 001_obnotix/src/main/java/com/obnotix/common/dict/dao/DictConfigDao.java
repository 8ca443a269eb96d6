/*
 * Runs dictionary lookups as native SQL and maps the rows to BaseDict code/name/parent entries,
 * either as a full list or as one page. createDictQuery chooses the base SQL from the dictionary
 * name (a GA_/GB_/ZDY_ prefix, a literal SELECT, or SQL stored in DictConfig) and appends the
 * caller's conditions once bindCondition has tokenised them. It also wraps the statement for
 * counting when asked. appendWhere and outerMatch insert the conditions before the outermost GROUP
 * BY/ORDER BY and AND them with any outermost WHERE.
 */
package com.obnotix.common.dict.dao;

import com.obnotix.common.dict.domain.DictConfig;
import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.dao.impl.EntityDaoSupport;
import com.obnotix.core.entity.BaseDict;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.query.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 字典配置DAO，同时提供字典查询
 */
@Repository
public class DictConfigDao extends EntityDaoSupport<DictConfig, Long> {

	private static final long serialVersionUID = 1L;

	private static final Pattern WHERE = Pattern.compile("\\bWHERE\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern TAIL = Pattern.compile("\\b(GROUP|ORDER)\\s+BY\\b", Pattern.CASE_INSENSITIVE);
	/** 条件片段的记号：'字符串'(''为单引号)、数字、名称、比较符、括号与逗号 */
	private static final Pattern TOKEN = Pattern
			.compile("\\s*(?:'((?:[^']|'')*)'|(\\d+(?:\\.\\d+)?)|([A-Za-z_]\\w*)|(<>|!=|<=|>=|[=<>(),]))");
	/** 条件中可用的名称：字典的列与逻辑关键字 */
	private static final List<String> WORDS = Arrays.asList("DM", "MC", "PARENT_DM", "AND", "OR", "NOT", "IS", "NULL",
			"LIKE", "IN");

	/**
	 * 查询字典，字典名称规则同EntityDaoSupport.getDictByName；conditions为条件片段(null或空白的忽略，写法见
	 * bindCondition)，以AND追加。未知字典或查询出错时返回空列表(记录日志，页面标签不因字典出错而中断)
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public List<BaseDict> findDict(String dictName, String... conditions) {
		try {
			Query q = createDictQuery(dictName, false, conditions);
			if (q != null) {
				return toDicts(q.getResultList());
			}
		} catch (Exception ex) {
			// Errors are logged and swallowed here. findDictPage has no such catch, so a failure
			// there propagates to the caller.
			logger.error("查询字典操作失败！dictname：" + dictName, ex);
		}
		return new ArrayList<BaseDict>();
	}

	/**
	 * 分页查询字典，填充并返回page(总数和当前页结果)
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public Page<BaseDict> findDictPage(Page<BaseDict> page, String dictName, String... conditions) {
		if (page == null) {
			page = new Page<BaseDict>();
		}
		Query count = createDictQuery(dictName, true, conditions);
		// An unknown dictionary produces no query, which counts as zero rows and gives an empty
		// page.
		long total = count == null ? 0 : ((Number) count.getSingleResult()).longValue();
		page.setTotalCount(total);
		List<BaseDict> result = new ArrayList<BaseDict>();
		if (total > 0) {
			// 页码超出末页(如数据已删除)时回到第一页，同JPADaoSupport.findPagesByFilters
			if (page.getTotalPages() < page.getPageNo()) {
				page.setPageNo(1);
			}
			Query q = createDictQuery(dictName, false, conditions);
			if (page.getPageSize() > 0) {
				// The -1 turns Page.getFirst, used here as a 1-based row number, into JPA's
				// 0-based offset. A page size of zero or less fetches every row.
				q.setFirstResult(page.getFirst() - 1);
				q.setMaxResults(page.getPageSize());
			}
			result = toDicts(q.getResultList());
		}
		page.setResult(result);
		return page;
	}

	/**
	 * 按字典名称生成原生查询，字典名称只作为参数绑定：
	 * GA_/GB_/ZDY_开头取jquick.properties中dict.GA/dict.GB/dict.ZDY并按ZDLB过滤；
	 * 含SELECT的名称本身即SQL；其他名称取DictConfig中保存的SQL。无法识别时返回null。
	 */
	private Query createDictQuery(String dictName, boolean count, String... conditions) {
		if (dictName == null || dictName.trim().length() == 0) {
			return null;
		}
		String name = dictName.toUpperCase();
		List<String> where = new ArrayList<String>();
		// The prefix test uses the upper-cased name, so lower-case names match as well. Example:
		// "GB_ABC" reads the "GB" settings entry, and zdlb is bound to dictName as written.
		boolean byZdlb = name.startsWith("GB_") || name.startsWith("GA_") || name.startsWith("ZDY_");
		String sql;
		if (byZdlb) {
			sql = AppInfo.getAppInfo().getDictSettings().get(name.substring(0, name.indexOf('_')));
			where.add("ZDLB = :zdlb");
		} else if (name.indexOf("SELECT") > -1) {
			// A name that contains SELECT anywhere, in upper or lower case, is run as SQL itself.
			sql = dictName;
		} else {
			sql = getDictSql(dictName);
		}
		if (sql == null || sql.trim().length() == 0) {
			logger.error("未找到字典：" + dictName);
			return null;
		}
		List<String> params = new ArrayList<String>();
		if (conditions != null) {
			for (String c : conditions) {
				if (c != null && c.trim().length() > 0) {
					where.add("(" + bindCondition(c, params) + ")");
				}
			}
		}
		sql = appendWhere(sql.trim(), where);
		if (count) {
			// Wrapping the statement as a derived table counts the rows of the whole statement,
			// including any GROUP BY it carries.
			sql = "SELECT COUNT(*) FROM (" + sql + ") DICT_COUNT";
		}
		Query q = getEntityManager().createNativeQuery(sql);
		if (byZdlb) {
			q.setParameter("zdlb", dictName);
		}
		for (int i = 0; i < params.size(); i++) {
			// A single params list is shared by all conditions, so c1, c2, … continue in order
			// from one condition to the next.
			q.setParameter("c" + (i + 1), params.get(i));
		}
		return q;
	}

	/**
	 * 条件片段改写为参数化的条件：字符串值换成参数(:c1、:c2……，值加入params)，数字、比较符、括号和逗号照写，
	 * 名称只能是字典的列DM、MC、PARENT_DM和AND、OR、NOT、IS、NULL、LIKE、IN；含其他内容时抛出BaseException
	 */
	private static String bindCondition(String condition, List<String> params) {
		StringBuilder sb = new StringBuilder();
		Matcher m = TOKEN.matcher(condition);
		// Each step resumes where the previous match ended, and the loop stops once only
		// whitespace is left. Example: "DM = 'O''K' AND MC LIKE 'A%'" becomes "DM = :c1 AND MC
		// LIKE :c2", with parameters O'K and A%.
		for (int at = 0; condition.substring(at).trim().length() > 0; at = m.end()) {
			m.region(at, condition.length());
			// A position where no token starts, such as an unclosed quote, rejects the whole
			// condition. So does any name outside WORDS, including other columns and functions.
			if (!m.lookingAt() || m.group(3) != null && !WORDS.contains(m.group(3).toUpperCase())) {
				throw new BaseException("字典条件不正确：" + condition);
			}
			if (m.group(1) != null) {
				params.add(m.group(1).replace("''", "'"));
				sb.append(" :c").append(params.size());
			} else {
				sb.append(' ').append(m.group().trim());
			}
		}
		return sb.toString().trim();
	}

	/**
	 * 取DictConfig中保存的字典SQL(dict.SQL + WHERE dictName)，无记录或多条记录时返回null
	 */
	private String getDictSql(String dictName) {
		String sql = AppInfo.getAppInfo().getDictSettings().get("SQL");
		if (sql == null) {
			return null;
		}
		// dictName is bound as a parameter, and the configured SQL must be a statement that can
		// take a WHERE clause appended directly.
		List<?> list = getEntityManager().createNativeQuery(sql + " WHERE dictName = :dictName")
				.setParameter("dictName", dictName).getResultList();
		if (list.size() != 1 || list.get(0) == null) {
			return null;
		}
		return list.get(0).toString();
	}

	/**
	 * 追加条件：放在最外层GROUP BY/ORDER BY之前；已有WHERE时原条件加括号后AND，否则加WHERE
	 */
	private static String appendWhere(String sql, List<String> where) {
		if (where.isEmpty()) {
			return sql;
		}
		// Example: "SELECT DM FROM T WHERE A=1 ORDER BY DM" with the condition DM = :c1 becomes
		// "SELECT DM FROM T WHERE ( A=1 ) AND (DM = :c1) ORDER BY DM".
		int tailAt = outerMatch(TAIL, sql, true);
		String head = tailAt < 0 ? sql : sql.substring(0, tailAt);
		String tail = tailAt < 0 ? "" : " " + sql.substring(tailAt);
		StringBuilder sb = new StringBuilder();
		int whereAt = outerMatch(WHERE, head, false);
		if (whereAt < 0) {
			sb.append(head).append(" WHERE ");
		} else {
			// Wrapping the existing condition in parentheses keeps an OR inside it from binding
			// looser than the appended AND.
			int from = whereAt + "WHERE".length();
			sb.append(head.substring(0, from)).append(" (").append(head.substring(from)).append(") AND ");
		}
		for (int i = 0; i < where.size(); i++) {
			sb.append(i > 0 ? " AND " : "").append(where.get(i));
		}
		return sb.append(tail).toString();
	}

	/**
	 * 关键字在最外层(不在子查询括号内)的位置，first为true取第一个，否则取最后一个；无则-1
	 */
	private static int outerMatch(Pattern p, String sql, boolean first) {
		int at = -1;
		Matcher m = p.matcher(sql);
		while (m.find()) {
			int depth = 0;
			// A running parenthesis depth from the keyword to the end of the string that ever
			// falls below zero means a closing bracket encloses the keyword, so it sits in a
			// subquery. Example: the WHERE in "FROM (SELECT A FROM T WHERE B=1) X" is followed by
			// ")", so the depth reaches -1. Parentheses inside string literals are counted as
			// well.
			for (int i = m.end(); i < sql.length(); i++) {
				char c = sql.charAt(i);
				depth += c == '(' ? 1 : c == ')' ? -1 : 0;
				if (depth < 0) {
					break;
				}
			}
			if (depth >= 0) {
				at = m.start();
				if (first) {
					break;
				}
			}
		}
		return at;
	}

	/**
	 * 按列位置转换：0 DM、1 MC、2 PARENT_DM；DM为空的行跳过(标签按DM比较)
	 */
	private static List<BaseDict> toDicts(List<?> rows) {
		List<BaseDict> list = new ArrayList<BaseDict>();
		for (Object row : rows) {
			// A single-column native result arrives as a plain value, so it is wrapped to be
			// handled like a one-column row.
			Object[] o = row instanceof Object[] ? (Object[]) row : new Object[] { row };
			// Rows without a code are dropped. MC and PARENT_DM stay unset when their column is
			// absent or null.
			if (o.length == 0 || o[0] == null) {
				continue;
			}
			BaseDict dict = new BaseDict();
			dict.setDM(String.valueOf(o[0]));
			if (o.length > 1 && o[1] != null) {
				dict.setMC(String.valueOf(o[1]));
			}
			if (o.length > 2 && o[2] != null) {
				dict.setPARENT_DM(String.valueOf(o[2]));
			}
			list.add(dict);
		}
		return list;
	}

}
