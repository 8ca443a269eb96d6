/*
 * Implements the generic data-access contract on a container-injected JPA EntityManager, giving
 * subclasses create, update, delete, query, count, paging, uniqueness and increment operations for
 * any entity class. Most JPQL is assembled as text from the entity name and key field that
 * EntityHelper reports, and the values are bound afterwards through positional or named
 * parameters. Write and query failures are logged and rethrown as BaseException, while the count
 * and unique-lookup methods log and return a sentinel instead. The class-level @Transactional
 * makes every method transactional, except the count, uniqueness and max methods, which are marked
 * NOT_SUPPORTED and read-only.
 */
package com.obnotix.core.dao.impl;

import com.obnotix.core.commons.EntityHelper;
import com.obnotix.core.commons.SysConst;
import com.obnotix.core.dao.IDaoSupport;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.PropertyFilter;
import com.obnotix.core.query.QueryBuilder;
import com.obnotix.core.query.QueryResult;
import com.obnotix.core.query.Utils;
import com.obnotix.utils.Assert;
import com.obnotix.utils.Reflections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Jpa数据持久层实现
 */
@Transactional
public abstract class JPADaoSupport implements IDaoSupport {

	/**
	 * Built from getClass(), so log lines carry the concrete subclass name rather than this
	 * abstract class.
	 */
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	private static final long serialVersionUID = 5804537533050992456L;

	@PersistenceContext
	private EntityManager em;

	/**
	 * @return the em
	 */
	@Override
	public EntityManager getEntityManager() {
		return em;
	}

	/**
	 * Chooses between update and insert from the entity's key: a non-null key whose text is
	 * non-empty is merged, and anything else is persisted. The argument itself is returned, not
	 * the managed instance that merge produces.
	 */
	@Override
	public <T> T save(T entity) {
		Assert.notNull(entity, "entity不能为空.");
		String actionName = "增加";
		Object id = EntityHelper.getEntityKeyValue(entity);
		// An id whose toString() is empty counts as absent, so a blank String key takes the insert
		// branch.
		if (id != null && !"".equals(id.toString())) {
			try {
				em.merge(entity);
				actionName = "更新";
				SysConst.printStatus(actionName, true);
			} catch (Exception ex) {
				SysConst.printStatus(actionName, false);
				if (logger.isErrorEnabled()) {
					logger.error("更新记录操作失败！数据：\n" + entity, ex);
				}
				throw new BaseException("更新记录操作失败！", ex);
			}
		} else {
			try {
				// 空字符串主键置为null，以便由持久层生成主键
				if (id instanceof String) {
					// Example: a String key of "" is reset to null before persist, so the key is
					// left for the persistence layer to generate.
					Reflections.setFieldValue(entity, EntityHelper.getKeyField(entity.getClass()), null);
				}
				em.persist(entity);
				SysConst.printStatus(actionName, true);
			} catch (Exception ex) {
				SysConst.printStatus(actionName, false);
				if (logger.isErrorEnabled()) {
					logger.error("增加记录操作失败！数据：\n" + entity, ex);
				}
				throw new BaseException("增加记录操作失败！", ex);
			}
		}

		return entity;
	}

	/**
	 * Saves each element in turn through save(), so a failure part-way throws BaseException after
	 * the earlier elements were already handed to the EntityManager.
	 */
	@Override
	public <T> List<T> saves(List<T> entitys) {
		for (T entity : entitys) {
			this.save(entity);
		}
		return entitys;
	}

	/**
	 * em.remove needs an entity that the current persistence context manages; any provider
	 * exception is logged and rethrown as BaseException.
	 */
	@Override
	public void delete(Object entity) {
		Assert.notNull(entity, "entity不能为空.");
		try {
			em.remove(entity);
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("删除记录操作失败！数据：\n" + entity, ex);
			}
			throw new BaseException("删除记录操作失败！", ex);
		}
	}

	@Override
	public void deletes(List<?> entitys) {
		for (Object entity : entitys) {
			this.delete(entity);
		}
	}

	@Override
	public void deleteById(Class<?> entityClass, Object primaryKey) {
		Assert.notNull(entityClass, "entityClass不能为空");
		Assert.notNull(primaryKey, "primaryKey不能为空");
		// getReference yields a reference to the entity without loading its state, which is enough
		// for remove.
		this.delete(em.getReference(entityClass, primaryKey));
	}

	/**
	 * Issues one bulk JPQL DELETE rather than removing entities one by one, so it returns the
	 * affected row count and bypasses the persistence context's in-memory entities.
	 */
	@Override
	public int deleteByIds(Class<?> entityClass, Object... primaryKeys) {
		Assert.notNull(entityClass, "entityClass不能为空");
		Assert.notNull(primaryKeys, "primaryKeys不能为空");
		if (primaryKeys != null && primaryKeys.length > 0) {
			StringBuilder deljpql = new StringBuilder();
			deljpql.append(" DELETE FROM ")
					.append(EntityHelper.getEntityName(entityClass))
					.append(" e WHERE e.")
					.append(EntityHelper.getKeyField(entityClass))
					.append(" IN ( ");
			// appendKeyParams writes ?1, ?2, … into the IN list and returns the values in the same
			// order, so index i + 1 below binds the matching value.
			List<Object> params = appendKeyParams(deljpql, primaryKeys);
			deljpql.append(" ) ");
			Query query = em.createQuery(deljpql.toString());
			for (int i = 0; i < params.size(); i++) {
				query.setParameter(i + 1, params.get(i));
			}
			return query.executeUpdate();
		} else {
			return 0;
		}
	}

	/**
	 * Soft delete: sets deleteStatus to true on the row with the given key instead of removing it,
	 * so the entity must map a deleteStatus property.
	 */
	@Override
	public void LogicDeleteById(Class<?> entityClass, Object primaryKey) {
		Assert.notNull(entityClass, "entityClass不能为空");
		Assert.notNull(primaryKey, "primaryKey不能为空");
		StringBuffer updatejpql = new StringBuffer("UPDATE ").append(
				EntityHelper.getEntityName(entityClass)).append(
				" e SET e.deleteStatus = true ").append(" WHERE e.").append(
				EntityHelper.getKeyField(entityClass)).append(" = ?1 ");
		this.executeUpdate(updatejpql.toString(), new Object[] { primaryKey });
	}

	/**
	 * Bulk soft delete over several keys, with placeholders built by appendKeyParams and values
	 * bound through executeUpdate(String, Object[]).
	 */
	@Override
	public int LogicDeleteByIds(Class<?> entityClass, Object... primaryKeys) {
		Assert.notNull(entityClass, "entityClass不能为空");
		Assert.notNull(primaryKeys, "primaryKeys不能为空");
		if (primaryKeys != null && primaryKeys.length > 0) {
			StringBuilder updatejpql = new StringBuilder();
			updatejpql
					.append(" UPDATE FROM ")
					.append(EntityHelper.getEntityName(entityClass))
					.append(" e SET e.deleteStatus = true ")
					.append(" WHERE e.")
					.append(EntityHelper.getKeyField(entityClass))
					.append(" IN ( ");
			List<Object> params = appendKeyParams(updatejpql, primaryKeys);
			updatejpql.append(" ) ");
			return this.executeUpdate(updatejpql.toString(), params.toArray());
		} else {
			return 0;
		}
	}

	/**
	 * Runs a bulk JPQL update or delete without parameters and returns the affected row count; any
	 * failure is logged with the statement text and rethrown as BaseException.
	 */
	@Override
	public int executeUpdate(String updateJpql) {
		Assert.notNull(updateJpql, "updateJpql不能为空");
		try {
			Query query = em.createQuery(updateJpql);
			return query.executeUpdate();
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"更新记录操作失败!\n" + updateJpql,
						ex);
			}
			throw new BaseException("更新记录操作失败!", ex);
		}
	}

	/**
	 * Same as the unparameterised form, but binds named parameters from the map through
	 * Utils.setQueryParams before executing.
	 */
	@Override
	public int executeUpdate(String updateJpql, Map<String, Object> paramsMap) {
		Assert.notNull(updateJpql, "updateJpql不能为空");
		try {
			Query query = em.createQuery(updateJpql);
			Utils.setQueryParams(query, paramsMap);
			return query.executeUpdate();
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"更新记录操作失败!\n" + updateJpql,
						ex);
			}
			throw new BaseException("更新记录操作失败!", ex);
		}
	}

	/**
	 * Positional-parameter variant; the array order follows the ?n placeholders as
	 * Utils.setQueryParams binds them.
	 */
	@Override
	public int executeUpdate(String updateJpql, Object[] paramsArray) {
		Assert.notNull(updateJpql, "updateJpql不能为空");
		try {
			Query query = em.createQuery(updateJpql);
			Utils.setQueryParams(query, paramsArray);
			return query.executeUpdate();
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"更新记录操作失败!\n" + updateJpql,
						ex);
			}
			throw new BaseException("更新记录操作失败!", ex);
		}
	}

	/**
	 * Runs raw SQL with no result class, so JPA returns rows as plain values or Object[] arrays
	 * rather than entities.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> nativeQuery(String nativeSql) {
		Assert.notNull(nativeSql, "nativeSql不能为空.");
		try {
			return em.createNativeQuery(nativeSql).getResultList();
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("nativeQuery操作失败！数据：\n" + nativeSql, ex);
			}
			throw new BaseException("nativeQuery操作失败！", ex);
		}
	}

	@Override
	public <T> List<T> nativeQuery(String nativeSql, Object[] paramsArray) {
		Assert.notNull(nativeSql, "nativeSql不能为空.");
		Assert.notNull(paramsArray, "paramsArray不能为空.");
		try {
			Query query = em.createNativeQuery(nativeSql);
			Utils.setQueryParams(query, paramsArray);
			return query.getResultList();
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("nativeQuery操作失败！数据：\n" + nativeSql, ex);
			}
			throw new BaseException("nativeQuery操作失败！", ex);
		}
	}

	@Override
	public <T> List<T> nativeQuery(String nativeSql, Map<String, Object> paramsMap) {
		Assert.notNull(nativeSql, "nativeSql不能为空.");
		Assert.notNull(paramsMap, "paramsMap不能为空.");
		try {
			Query query = em.createNativeQuery(nativeSql);
			Utils.setQueryParams(query, paramsMap);
			return query.getResultList();
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("nativeQuery操作失败！数据：\n" + nativeSql, ex);
			}
			throw new BaseException("nativeQuery操作失败！", ex);
		}
	}

	/**
	 * Uses the entity name as the table name in "SELECT * FROM <name> " followed by the caller's
	 * WHERE text, then binds the array positionally.
	 */
	@Override
	public <T> List<T> nativeQuery(Class<T> entityClass, String nativeWhereSql, Object[] paramsArray) {
		StringBuffer nativeSql = new StringBuffer("SELECT * FROM ");
		nativeSql.append(EntityHelper.getEntityName(entityClass) + " ").append(nativeWhereSql);
		return this.nativeQuery(nativeSql.toString(), paramsArray);
	}

	/**
	 * Map-parameter twin of the method above, building the same SELECT * text.
	 */
	@Override
	public <T> List<T> nativeQuery(Class<T> entityClass, String nativeWhereSql, Map<String, Object> paramsMap) {
		StringBuffer nativeSql = new StringBuffer("SELECT * FROM ");
		nativeSql.append(EntityHelper.getEntityName(entityClass) + " ").append(nativeWhereSql);
		return this.nativeQuery(nativeSql.toString(), paramsMap);
	}

	/**
	 * Counts every row of the entity by delegating with no WHERE clause and an empty parameter
	 * array.
	 */
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public long getCount(Class<?> entityClass) {
		Assert.notNull(entityClass, "entityClass不能为空.");
		return getCount(entityClass, null, new Object[] {});
	}

	/**
	 * Runs SELECT COUNT(e) with the optional WHERE text, which must refer to the alias e. Failures
	 * are logged and yield -1 instead of an exception, so callers must treat a negative result as
	 * an error.
	 */
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public long getCount(Class<?> entityClass, String wherejpql, Map<String, Object> paramsMap) {
		Assert.notNull(entityClass, "entityClass不能为空.");
		StringBuffer jpasql = new StringBuffer("SELECT COUNT(e) from ");
		jpasql.append(EntityHelper.getEntityName(entityClass) + " e ");
		jpasql.append(wherejpql == null ? "" : wherejpql);
		try {
			Query query = em.createQuery(jpasql.toString());
			Utils.setQueryParams(query, paramsMap);
			Long count = (Long) query.getSingleResult();
			return count.longValue();
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("getCount操作失败！数据：\n" + entityClass, ex);
			}
		}
		return -1;
	}

	/**
	 * Positional-parameter version of the count above, with the same -1 result on failure.
	 */
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public long getCount(Class<?> entityClass, String wherejpql, Object[] paramsArray) {
		Assert.notNull(entityClass, "entityClass不能为空.");
		StringBuffer jpasql = new StringBuffer("SELECT COUNT(e) from ");
		jpasql.append(EntityHelper.getEntityName(entityClass) + " e ");
		jpasql.append(wherejpql == null ? "" : wherejpql);
		try {
			Query query = em.createQuery(jpasql.toString());
			Utils.setQueryParams(query, paramsArray);
			Long count = (Long) query.getSingleResult();
			return count.longValue();
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("getCount操作失败！数据：\n" + entityClass, ex);
			}
		}
		return -1;
	}

	@Override
	public <T> T getReference(Class<T> entityClass, Object primaryKey) {
		return em.getReference(entityClass, primaryKey);
	}

	/**
	 * Looks the entity up through em.find; JPA returns null when no row has that key.
	 */
	@Override
	public <T> T findById(Class<T> entityClass, Object primaryKey) {
		Assert.notNull(entityClass, "entityClass不能为空.");
		Assert.notNull(primaryKey, "primaryKey不能为空");
		return em.find(entityClass, primaryKey);
	}

	/**
	 * Loads several entities in one IN query; a null or empty key array returns an empty immutable
	 * list without touching the database.
	 */
	@Override
	public <T> List<T> findByIds(Class<T> entityClass, Object... primaryKeys) {
		Assert.notNull(entityClass, "entityClass不能为空.");
		if (primaryKeys != null && primaryKeys.length > 0) {
			StringBuilder jpasql = new StringBuilder();
			jpasql.append(" SELECT e FROM ")
					.append(EntityHelper.getEntityName(entityClass))
					.append(" e WHERE e.")
					.append(EntityHelper.getKeyField(entityClass))
					.append(" IN ( ");
			List<Object> params = appendKeyParams(jpasql, primaryKeys);
			jpasql.append(" ) ");
			return query(jpasql.toString(), params.toArray());
		}
		return Collections.emptyList();
	}

	/**
	 * 追加主键位置参数占位符，返回对应的参数值
	 */
	private List<Object> appendKeyParams(StringBuilder jpql, Object[] primaryKeys) {
		List<Object> params = new ArrayList<Object>();
		// 判断是否字符串
		boolean isString = String.class.isAssignableFrom(primaryKeys[0].getClass());
		for (Object primaryKey : primaryKeys) {
			if (StringUtils.isNotBlank(String.valueOf(primaryKey))) {
				params.add(isString ? String.valueOf(primaryKey) : primaryKey);
				jpql.append("?").append(params.size()).append(" , ");
			}
		}
		jpql.delete(jpql.length() - 2, jpql.length());
		return params;
	}

	/**
	 * Selects every row of the entity through query(String), which binds an empty parameter array.
	 */
	@Override
	public <T> List<T> findAll(Class<T> entityClass) {
		Assert.notNull(entityClass, "entityClass不能为空.");
		StringBuffer jpql = new StringBuffer();

		jpql.append("SELECT e FROM ").append(
				EntityHelper.getEntityName(entityClass)).append(" e ");
		return this.query(jpql.toString());
	}

	/**
	 * Matches one property by equality, using the property name itself as the named parameter.
	 */
	@Override
	public <T> T findUniqueByProperty(Class<T> entityClass, String propertyName, Object propertyNameValue) {
		Assert.notNull(entityClass, "entityClass不能为空");
		Assert.hasText(propertyName, "propertyName必须是不为空的文本");
		Assert.notNull(propertyNameValue, "propertyNameValue不能为空");
		StringBuffer jpql = new StringBuffer();
		jpql.append(" SELECT e FROM ")
				.append(EntityHelper.getEntityName(entityClass))
				.append(" e WHERE e.")
				.append(propertyName)
				.append("=:" + propertyName);
		Query query = em.createQuery(jpql.toString());
		query.setParameter(propertyName, propertyNameValue);
		try {
			return (T) query.getSingleResult();
		} catch (NoResultException e) {
			return null;
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("按属性查找唯一对象操作失败！SQL：\n" + jpql, ex);
			}
		}
		return null;
	}

	/**
	 * Builds one equality per map key, joined with AND. Keys holding dots are allowed: "dept.id"
	 * becomes "e.dept.id=:deptid", and the caller's map entry is renamed to "deptid" so the
	 * parameter binds. The passed map is therefore modified.
	 */
	@Override
	public <T> T findUniqueByProperty(Class<T> entityClass, Map<String, Object> paramsMap) {
		Assert.notNull(entityClass, "entityClass不能为空");
		Assert.notNull(paramsMap, "paramsMap不能为空");
		StringBuffer jpql = new StringBuffer();
		jpql.append(" SELECT e FROM ").append(EntityHelper.getEntityName(entityClass)).append(" e WHERE ");
		// Keys are copied to an array first, so the map can be changed inside the loop without
		// disturbing the iteration.
		Object[] paramKeys = paramsMap.keySet().toArray();
		for (int i = 0; i < paramKeys.length; i++) {
			if (i > 0) {
				jpql.append(" AND ");
			}
			jpql.append("e.").append(paramKeys[i].toString()).append("=:")
					.append(paramKeys[i].toString().replace(".", ""));
			if (paramKeys[i].toString().indexOf(".") >= 0) {
				Object obj = paramsMap.remove(paramKeys[i].toString());
				paramsMap.put(paramKeys[i].toString().replace(".", ""), obj);
			}
		}

		Query query = em.createQuery(jpql.toString());
		Utils.setQueryParams(query, paramsMap);
		try {
			return (T) query.getSingleResult();
		} catch (NoResultException e) {
			return null;
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("按属性查找唯一对象操作失败！SQL：\n" + jpql, ex);
			}
		}
		return null;
	}

	/**
	 * Wraps the single property and value into a map and delegates to the map-based check.
	 */
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public boolean isUnique(Class<?> entityClass, Object oldPrimaryKey, String uniquePropertyName,
			Object uniquePropertyValue) {
		Assert.notNull(entityClass, "entityClass不能为空");
		Assert.hasText(uniquePropertyName, "uniquePropertyName必须是不为空的文本");
		Assert.notNull(uniquePropertyValue, "uniquePropertyValue必须是不为空的文本");
		Map<String, Object> uniquePropertyMaps = new HashMap<String, Object>();
		uniquePropertyMaps.put(uniquePropertyName, uniquePropertyValue);
		return isUnique(entityClass, oldPrimaryKey, uniquePropertyMaps);
	}

	/**
	 * Counts rows matching all the given property values and reports unique when the count is 0. A
	 * non-empty oldPrimaryKey adds "key <> oldPrimaryKey", so a record being edited is not counted
	 * against itself; a null or empty key checks against all rows.
	 */
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public boolean isUnique(Class<?> entityClass, Object oldPrimaryKey, Map<String, Object> uniquePropertyMaps) {
		Assert.notNull(entityClass, "entityClass不能为空");
		Assert.notNull(uniquePropertyMaps, "uniquePropertyMaps不能为空");
		QueryBuilder builder = new QueryBuilder("SELECT count(e) FROM " + EntityHelper.getEntityName(entityClass) + " e ", "e");
		Set<String> uniquePropertyNames = uniquePropertyMaps.keySet();
		try {
			for (String uniquePropertyName : uniquePropertyNames) {
				builder.appendEquals(uniquePropertyName, uniquePropertyMaps.get(uniquePropertyName), false);
			}
			String idName = EntityHelper.getKeyField(entityClass);
			if (oldPrimaryKey != null && !StringUtils.isEmpty(oldPrimaryKey.toString())) {
				builder.appendComparison(idName, PropertyFilter.MatchType.NE, oldPrimaryKey);
			}

		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"判断对象某些属性的值在数据库中是否唯一操作失败！SQL：\n" + builder.getQueryString(), ex);
			}
		}
		try {
			// A NoResultException is also treated as unique.
			if ((Long) builder.Query(em).getSingleResult() == 0L) {
				return true;
			}
		} catch (NoResultException e) {
			return true;
		}
		return false;
	}

	/**
	 * Property names are given comma-separated and their values are read from the entity with
	 * PropertyUtils, which also resolves nested paths. The entity's own key is excluded when it is
	 * set, so the check works both before an insert and during an update.
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public boolean isUnique(Object entity, String uniquePropertyNames) {
		Assert.notNull(entity, "entity不能为空");
		Assert.hasText(uniquePropertyNames, "uniquePropertyNames必须是不为空的文本");
		QueryBuilder builder = new QueryBuilder("SELECT count(e) FROM " + EntityHelper.getEntityName(entity.getClass()) + " e ", "e");
		for (String name : uniquePropertyNames.split(",")) {
			try {
				builder.appendEquals(name,
						PropertyUtils.getProperty(entity, name), false);
			} catch (Exception e) {
				// A property that cannot be read aborts the check with BaseException instead of
				// being ignored.
				throw new BaseException(e);
			}
		}
		String idName = EntityHelper.getKeyField(entity.getClass());
		Object idValue = EntityHelper.getEntityKeyValue(entity);
		if (idValue != null && !StringUtils.isEmpty(idValue.toString())) {
			builder.appendComparison(idName, PropertyFilter.MatchType.NE, idValue);
		}

		try {
			if ((Long) builder.Query(em).getSingleResult() == 0L) {
				return true;
			}
		} catch (NoResultException e) {
			return true;
		}
		return false;
	}

	/**
	 * Joins the list with commas and delegates to the String-based check, so names must not
	 * contain commas themselves.
	 */
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public boolean isUnique(Object entity, List<String> uniquePropertyLists) {
		Assert.notNull(entity, "entity不能为空");
		Assert.notNull(uniquePropertyLists, "uniquePropertyLists必须是不为空的文本");
		return isUnique(entity, StringUtils.join(uniquePropertyLists, ","));
	}

	/**
	 * Passing -1 for both paging bounds makes getScrollData return all matches. filters is
	 * dereferenced for its order list, so it must be non-null here.
	 */
	@Override
	public <T> List<T> findByFilters(Class<T> entityClass, ListPropertyFilter filters) {
		Assert.notNull(entityClass, "entityClass不能为空");
		QueryBuilder qb = new QueryBuilder("", "e");
		Utils.buildFilter(entityClass, qb, filters);
		QueryResult<T> qr = getScrollData(entityClass, -1, -1, qb.getQueryString(), qb.getParameters(),
				filters.getOrderByList());
		return qr.getResultlist();
	}

	@Override
	public <T> Page<T> findPages(Class<T> entityClass, Page<T> page) {
		return findPagesByFilters(entityClass, page, null);
	}

	/**
	 * Builds the WHERE clause from the filters, then fetches one page using page.getFirst() - 1 as
	 * JPA's zero-based first result. Setting the total before the fallback below lets
	 * getTotalPages reflect the current record count.
	 */
	@Override
	public <T> Page<T> findPagesByFilters(Class<T> entityClass, Page<T> page, ListPropertyFilter filters) {
		Assert.notNull(entityClass, "entityClass不能为空");
		Assert.notNull(page, "page不能为空");
		QueryBuilder qb = new QueryBuilder("", "e");
		Utils.buildFilter(entityClass, qb, filters);
		QueryResult<T> qr = getScrollData(entityClass, page.getFirst() - 1, page.getPageSize(),
				qb.getQueryString(), qb.getParameters(), page.getOrderByList());
		page.setTotalCount(qr.getTotalrecord());
		if (qr.getTotalrecord() > 0) {
			if (qr.getResultlist() != null && qr.getResultlist().size() == 0) {
				// When rows exist but the requested page number lies beyond the last page, for
				// example after records were removed, the page is reset to 1 and fetched again.
				if (page.getTotalPages() < page.getPageNo()) {
					page.setPageNo(1);
					qr = getScrollData(entityClass, page.getFirst() - 1, page.getPageSize(),
							qb.getQueryString(),
							qb.getParameters(), page.getOrderByList());
				}
			}
		}
		page.setResult(qr.getResultlist());
		return page;
	}

	/**
	 * Runs a JPQL select with positional parameters; any failure is logged with the query text and
	 * rethrown as BaseException.
	 */
	@Override
	public <T> List<T> query(String jpasql, Object[] paramsArray) {
		Assert.notNull(jpasql, "jpasql不能为空");
		try {
			Query query = em.createQuery(jpasql);
			Utils.setQueryParams(query, paramsArray);
			return query.getResultList();
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("查询数据操作失败！SQL：\n" + jpasql, ex);
			}
			throw new BaseException("查询数据操作失败！", ex);
		}
	}

	@Override
	public <T> List<T> query(String jpql, Map<String, Object> paramsMap) {
		Assert.notNull(jpql, "jpql不能为空");
		try {
			Query query = em.createQuery(jpql);
			Utils.setQueryParams(query, paramsMap);
			return query.getResultList();
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("查询数据操作失败！SQL：\n" + jpql, ex);
			}
			throw new BaseException("查询数据操作失败！", ex);
		}
	}

	@Override
	public <T> List<T> query(String jpql) {
		return this.query(jpql, new Object[] {});
	}

	/**
	 * Runs two queries: the page of entities, then a count built from the same text with its
	 * order-by and select parts removed and "SELECT COUNT (e) " prefixed. The count rebinds the
	 * same parameters. Paging applies only when neither firstindex nor maxresult is -1.
	 */
	@Override
	public <T> QueryResult<T> getScrollData(Class<T> entityClass, int firstindex, int maxresult, String wherejpql,
			Object[] paramsArray, Map<String, String> orderby) {
		Assert.notNull(entityClass, "entityClass不能为空");
		QueryResult<T> qr = new QueryResult<T>();
		String entityname = EntityHelper.getEntityName(entityClass);
		StringBuffer jpasql = new StringBuffer("SELECT e FROM ");
		jpasql.append(entityname).append(" e ")
				.append(wherejpql == null ? "" : wherejpql)
				.append(Utils.buildOrderby(orderby));
		Query query = em.createQuery(jpasql.toString());
		Utils.setQueryParams(query, paramsArray);
		if (firstindex != -1 && maxresult != -1) {
			query.setFirstResult(firstindex).setMaxResults(maxresult);
		}
		qr.setResultlist(query.getResultList());
		// 统计总记录数：去掉排序与select部分后计数
		query = em.createQuery("SELECT COUNT (e) " + Utils.removeSelect(Utils.removeOrders(jpasql.toString())));
		Utils.setQueryParams(query, paramsArray);
		// The count is read back through toString() and parsed as a Long, which accepts whatever
		// numeric type the provider returns.
		qr.setTotalrecord(Long.valueOf(query.getSingleResult().toString()));
		return qr;
	}

	/**
	 * Convenience overloads follow, each passing null for the parts it omits; getScrollData(Class)
	 * returns every row unpaged.
	 */
	@Override
	public <T> QueryResult<T> getScrollData(Class<T> entityClass,
			int firstindex, int maxresult, String wherejpql, Object[] paramsArray) {
		return getScrollData(entityClass, firstindex, maxresult, wherejpql, paramsArray, null);
	}

	@Override
	public <T> QueryResult<T> getScrollData(Class<T> entityClass, int firstindex, int maxresult,
			Map<String, String> orderby) {
		return getScrollData(entityClass, firstindex, maxresult, null, null, orderby);
	}

	@Override
	public <T> QueryResult<T> getScrollData(Class<T> entityClass, int firstindex, int maxresult) {
		return getScrollData(entityClass, firstindex, maxresult, null, null, null);
	}

	@Override
	public <T> QueryResult<T> getScrollData(Class<T> entityClass) {
		return getScrollData(entityClass, -1, -1);
	}

	/**
	 * Builds "SELECT max(e.<property>) FROM <entity> e" plus the optional WHERE text. With no
	 * matching rows JPA yields null, which is returned as the Integer 0.
	 */
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public Number getMaxValue(Class<?> entityClass, String propertyName, String wherejpql, Object[] paramsArray) {
		Assert.notNull(entityClass, "entityClass不能为空");
		Assert.hasText(propertyName, "propertyName必须是文本并且不能为空");
		StringBuffer jpql = new StringBuffer("SELECT max(e.")
				.append(propertyName).append(") FROM ")
				.append(EntityHelper.getEntityName(entityClass)).append(" e ");
		jpql.append(wherejpql == null ? "" : wherejpql);
		Query query = em.createQuery(jpql.toString());
		Utils.setQueryParams(query, paramsArray);
		Object result = query.getSingleResult();
		return result == null ? 0 : (Number) result;
	}

	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public Number getMaxValue(Class<?> entityClass, String propertyName) {
		return getMaxValue(entityClass, propertyName, null, null);
	}

	/**
	 * Adds step directly in the database with one UPDATE, so the value is never read into memory;
	 * the step is written into the text as a literal, so -1 gives "+ -1". Returns true only when
	 * exactly one row changed, so a missing key gives false.
	 */
	@Override
	public boolean increment(Class<?> entityClass, Object primaryKey, String propertyName, int step) {
		Assert.notNull(entityClass, "entityClass不能为空");
		Assert.notNull(primaryKey, "primaryKey不能为空");
		StringBuffer jpql = new StringBuffer("UPDATE ")
				.append(EntityHelper.getEntityName(entityClass))
				.append(" e SET e.").append(propertyName).append(" = e.")
				.append(propertyName).append(" + ").append(step)
				.append(" WHERE e.")
				.append(EntityHelper.getKeyField(entityClass)).append(" = ?1");
		if (em.createQuery(jpql.toString()).setParameter(1, primaryKey)
				.executeUpdate() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Increments by one.
	 */
	@Override
	public boolean increment(Class<?> entityClass, Object primaryKey, String propertyName) {
		return increment(entityClass, primaryKey, propertyName, 1);
	}

}
