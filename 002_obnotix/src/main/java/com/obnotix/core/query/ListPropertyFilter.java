package com.obnotix.core.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The filters of one query, joined with AND, plus the ordering used when the query is not paged.
 */
public class ListPropertyFilter extends ArrayList<PropertyFilter> {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> orderByList = new LinkedHashMap<String, String>();

	/**
	 * Adds one more condition; an equal one already present is not removed.
	 */
	public void addFilter(String propertyName, Object value, PropertyFilter.MatchType matchType) {
		add(new PropertyFilter(propertyName, value, matchType));
	}

	/**
	 * Property to direction ("asc"/"desc"), in insertion order. The map is live: callers fill it.
	 */
	public Map<String, String> getOrderByList() {
		return orderByList;
	}
}
