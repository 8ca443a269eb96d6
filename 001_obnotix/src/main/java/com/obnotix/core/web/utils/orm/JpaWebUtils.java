/*
 * Turns request parameters that carry the filter prefix into a list of property filters that
 * describe query conditions.
 */
package com.obnotix.core.web.utils.orm;

import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.PropertyFilter;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * 从请求参数构建查询条件
 */
public class JpaWebUtils {

	private static final String FILTER_PREFIX = "filter_";

	/**
	 * Every non-empty parameter named filter_&lt;MATCH&gt;&lt;TYPE&gt;_&lt;property&gt; (e.g.
	 * filter_LIKES_name) becomes one filter. A malformed name or value throws
	 * IllegalArgumentException.
	 */
	public static ListPropertyFilter buildPropertyFilters(HttpServletRequest request) {
		ListPropertyFilter filters = new ListPropertyFilter();
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			String value = request.getParameter(name);
			// Blank or whitespace-only values are dropped, so an empty search field adds no
			// condition. For a multi-valued parameter, only the first value returned by
			// getParameter is used.
			if (name.startsWith(FILTER_PREFIX) && value != null && value.trim().length() > 0) {
				// The prefix is cut off before parsing; for example, filter_LIKES_name=" tom "
				// becomes a PropertyFilter for "LIKES_name" with value "tom".
				filters.add(new PropertyFilter(name.substring(FILTER_PREFIX.length()), value.trim()));
			}
		}
		return filters;
	}
}
