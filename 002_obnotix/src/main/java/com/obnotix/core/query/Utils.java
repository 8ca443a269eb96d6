package com.obnotix.core.query;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Query;

/**
 * Helpers for building and binding JPQL.
 */
public final class Utils {

	private static final Pattern ORDER_BY = Pattern.compile("\\s+order\\s+by\\s.*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern FROM = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE);

	private Utils() {
	}

	/**
	 * Binds each entry by name. A null map binds nothing.
	 */
	public static void setQueryParams(Query query, Map<String, Object> params) {
		if (params == null) {
			return;
		}
		for (Map.Entry<String, Object> e : params.entrySet()) {
			query.setParameter(e.getKey(), e.getValue());
		}
	}

	/**
	 * Binds element i at position i+1. A null array binds nothing.
	 */
	public static void setQueryParams(Query query, Object[] params) {
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			query.setParameter(i + 1, params[i]);
		}
	}

	/**
	 * Appends one condition per filter to the builder; null filters add nothing.
	 */
	public static <T> void buildFilter(Class<T> entityClass, QueryBuilder qb, ListPropertyFilter filters) {
		if (filters == null) {
			return;
		}
		for (PropertyFilter f : filters) {
			if (f != null) {
				qb.appendComparison(f.getPropertyName(), f.getMatchType(), f.getValue());
			}
		}
	}

	/**
	 * Gives " order by e.a asc,e.b desc" for {a:asc, b:desc}, or "" for a null or empty map.
	 */
	public static String buildOrderby(Map<String, String> orderby) {
		if (orderby == null || orderby.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder(" order by ");
		boolean first = true;
		for (Map.Entry<String, String> e : orderby.entrySet()) {
			if (!first) {
				sb.append(",");
			}
			sb.append("e.").append(e.getKey()).append(" ").append(e.getValue());
			first = false;
		}
		return sb.toString();
	}

	/**
	 * Drops a trailing ORDER BY clause.
	 */
	public static String removeOrders(String jpql) {
		return ORDER_BY.matcher(jpql).replaceFirst("");
	}

	/**
	 * Drops everything before the first FROM, so the result starts at FROM.
	 */
	public static String removeSelect(String jpql) {
		Matcher m = FROM.matcher(jpql);
		return m.find() ? jpql.substring(m.start()) : jpql;
	}
}
