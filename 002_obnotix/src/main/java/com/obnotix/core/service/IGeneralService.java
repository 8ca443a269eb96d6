/*
 * Declares the shared CRUD and query contract for any entity type extending AbstractGeneralEntity:
 * saving, physical and logical deletion by key, counting, lookup by id or property, uniqueness
 * checks, filtered, paged and scrolling queries, max values, increments and raw query strings.
 * GeneralServiceImpl implements every method by passing its arguments unchanged to a DAO taken
 * from the subclass's second generic argument, and throws IllegalStateException when no DAO is
 * set. There, the counts, findAll, the isUnique variants and the one-argument getMaxValue run
 * read-only with no transaction.
 */
package com.obnotix.core.service;

import com.obnotix.core.entity.AbstractGeneralEntity;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.QueryResult;

import java.util.List;
import java.util.Map;

public interface IGeneralService<T extends AbstractGeneralEntity>{

	public T save(T entity);

	public List<T> saves(List<T> entitys);

	public void deleteById(Object primaryKey);

	public int deleteByIds(Object... primaryKeys);

	/**
	 * Logical deletion, kept apart from deleteById; the implementation forwards to the DAO's
	 * LogicDeleteById.
	 */
	public void LogicDeleteById(Object primaryKey);

	public int LogicDeleteByIds(Object... primaryKeys);

	public long getCount();

	public long getCount(String wherejpql, Map<String, Object> queryParamMaps);

	/**
	 * queryParams bind in order to the ? markers in wherejpql, as in "where 1=1 and name like ? or
	 * name like ?".
	 */
	public long getCount(String wherejpql, Object[] queryParams);

	public T findById(Object primaryKey);

	public List<T> findByIds(Object... primaryKeys);

	public List<T> findAll();

	public T findUniqueByProperty(String propertyName,
                                         Object propertyNameValue);

	public T findUniqueByProperty(Map<String, Object> paramMaps);

	public boolean isUnique(Object oldPrimaryKey, String uniquePropertyName,
                            Object uniquePropertyValue);

	public boolean isUnique(Object oldPrimaryKey,
                            Map<String, Object> uniquePropertyMaps);

	/**
	 * All the property names to check come in the one String argument.
	 */
	public boolean isUnique(Object entity, String uniquePropertyNames);

	public List<T> findByFilters(ListPropertyFilter filters);

	public Page<T> findPages(Page<T> page);

	public Page<T> findPagesByFilters(Page<T> page,
                                             ListPropertyFilter filters);

	/**
	 * firstindex is the start index and maxresult the record cap; orderby
	 * {"ID":"asc","User":"desc"} gives order by ID asc, User desc.
	 */
	public QueryResult<T> getScrollData(final int firstindex,
                                               final int maxresult, final String wherejpql,
                                               final Object[] queryParams, final Map<String, String> orderby);

	public QueryResult<T> getScrollData(final int firstindex,
                                               final int maxresult, final String wherejpql,
                                               final Object[] queryParams);

	public QueryResult<T> getScrollData(final int firstindex,
                                               final int maxresult, final Map<String, String> orderby);

	public QueryResult<T> getScrollData(final int firstindex,
                                               final int maxresult);

	public QueryResult<T> getScrollData();

    public Number getMaxValue(String propertyName, String wherejpql,
                              Object[] paramsArray);

    public Number getMaxValue(String propertyName);

    /**
     * Adds step to the named property of the record with this key; the two-argument form leaves
     * the amount to the DAO.
     */
    public boolean increment(Object primaryKey, String propertyName, int step);

    public boolean increment(Object primaryKey, String propertyName);

    /**
     * Positional parameters bind to the ? markers in hql, in array order.
     */
    public List<T> query(String hql, Object[] _parameters);

    /**
     * Map keys match named parameters such as :userId in the hql.
     */
    public List<T> query(String hql, Map<String, Object> _parameterMaps);

    /**
     * Runs the statement as given, with no parameter binding.
     */
    public List<T> query(String sql);

}
