package com.obnotix.core.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of a paged query: the request side (pageNo, pageSize, orderBy, order) and the result
 * side (totalCount, result). Bound from the request parameters of the same names.
 */
public class Page<T> {

	private int pageNo = 1;
	private int pageSize = 10;
	private String orderBy;
	private String order;
	private long totalCount;
	private List<T> result = new ArrayList<T>();

	public Page() {
	}

	public int getPageNo() {
		return pageNo;
	}

	/**
	 * Values below 1 become 1.
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo < 1 ? 1 : pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Values below 1 become 1.
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize < 1 ? 1 : pageSize;
	}

	/**
	 * Comma-separated property names to sort by.
	 */
	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * Comma-separated directions (asc/desc), matched by position with orderBy.
	 */
	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public List<T> getResult() {
		return result;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}

	/**
	 * 1-based index of the first row of this page.
	 */
	public int getFirst() {
		return (pageNo - 1) * pageSize + 1;
	}

	/**
	 * Number of pages needed for totalCount rows; 0 when there are no rows.
	 */
	public long getTotalPages() {
		return (totalCount + pageSize - 1) / pageSize;
	}

	/**
	 * Maps each orderBy property to its direction, "asc" unless the order value at the same
	 * position is "desc". Names that are not plain (dotted) identifiers are skipped, since they
	 * end up in the query text. Empty when orderBy is blank.
	 */
	public Map<String, String> getOrderByList() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (orderBy == null || orderBy.trim().length() == 0) {
			return map;
		}
		String[] names = orderBy.split(",");
		String[] dirs = order == null ? new String[0] : order.split(",");
		for (int i = 0; i < names.length; i++) {
			String name = names[i].trim();
			if (!name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
				continue;
			}
			boolean desc = i < dirs.length && "desc".equalsIgnoreCase(dirs[i].trim());
			map.put(name, desc ? "desc" : "asc");
		}
		return map;
	}
}
