/*
 * Binds the shared JPADaoSupport operations to one entity class, which is resolved from the
 * concrete subclass's generic parameter. The constructor also checks whether the entity has a
 * deleteStatus field. When it does, deletes become logical deletes, and filter-based queries get a
 * deleteStatus=false condition. Most methods pass entityClass to the superclass and catch
 * failures, then either rethrow BaseException or return a sentinel such as -1, null or false.
 * findPagesByFilters then runs buildDict, which fills the "mc" name fields from dictionary lookups
 * through IDict when it is injected, or otherwise through native queries built from AppInfo
 * dictionary settings.
 */
package com.obnotix.core.dao.impl;

import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.commons.EntityHelper;
import com.obnotix.core.dao.IEntityDaoSupport;
import com.obnotix.core.entity.BaseDict;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.PropertyFilter;
import com.obnotix.core.query.QueryResult;
import com.obnotix.sys.session.IDict;
import com.obnotix.sys.session.ISessionLog;
import com.obnotix.utils.BeanValidators;
import com.obnotix.utils.Reflections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;
import javax.validation.Validation;
import javax.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;

/**
 * 实体DAO基类，使用ORM框架的DAO基类(实现常用的CRUD等操作)
 * <p>
 * 任何DAO对象实现IEntityDaoSupport后，在事务中使用需要注解@Transactional
 * </p>
 * 
 * @param <T>
 *            实体类型
 * @param <PK>
 *            主键类型
 * 
 */
@Transactional
public abstract class EntityDaoSupport<T, PK> extends JPADaoSupport
		implements IEntityDaoSupport<T, PK> {
	/**
	 * Built from getClass(), so log entries carry the concrete subclass name rather than this base
	 * class.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	private static final long serialVersionUID = 1795441650541137845L;
	/**
	 * 是否使用逻辑删除,默认false
	 */
	private boolean isLogicDelete = false;
	/**
	 * DAO对应的实体对象类型
	 */
	private Class<T> entityClass;

	/**
	 * Optional injection; when dict is null, buildDict falls back to the private getDictByName
	 * queries.
	 */
	@Autowired(required = false)
	private IDict dict;
	@Autowired(required = false)
	private ISessionLog sessionLog;
	/**
	 * Not injected; getValidatorService creates it on first use and caches it.
	 */
	private Validator validator;
	@Autowired(required = false)
	private LocalValidatorFactoryBean localValidatorFactoryBean;

	/**
	 * The generic argument comes from the subclass declaration, so for example a subclass declared
	 * as extends EntityDaoSupport<User, String> gets User.class here, and the deleteStatus check
	 * runs against that class.
	 */
	public EntityDaoSupport() {
		this.entityClass = Reflections.getSuperClassGenericType(getClass());
		this.isLogicDelete = Reflections.isField(entityClass, "deleteStatus");
	}

	/**
	 * 是否使用逻辑删除
	 */
	public boolean isLogicDelete() {
		return isLogicDelete;
	}

	/**
	 * 返回DAO对应的实体对象类型
	 */
	public Class<T> getEntityClass() {
		return entityClass;
	}

	/**
	 * 获取字典服务类IDict
	 */
	public IDict getDictService() {
		return this.dict;
	}

	/**
	 * 获取数据校验类
	 * 
	 * @return
	 */
	public Validator getValidatorService() {
		// A LocalValidatorFactoryBean is preferred when Spring injected one; the default Bean
		// Validation factory is the fallback, and the instance is reused afterwards.
		if (validator == null) {
			if (localValidatorFactoryBean != null) {
				validator = localValidatorFactoryBean.getValidator();
			}
			if (validator == null) {
				validator = Validation
						.buildDefaultValidatorFactory().getValidator();
			}
		}
		return validator;
	}

	/**
	 * 保存对象实体(保存前进行数据校验)
	 * 
	 * @param <T>
	 * @param entity
	 * @return
	 */
	public <T> T save(T entity) {
		// The method's own type parameter T hides the class T, so any object is accepted here, and
		// validation runs before the entity is handed to super.save.
		if (getValidatorService() != null) {
			BeanValidators.validateWithException(getValidatorService(), entity);
		}
		return super.save(entity);
	}

	/**
	 * 删除记录(根据实体主键Id)
	 * 
	 * @param primaryKey
	 *            实体主键
	 * @see EntityDaoSupport#isLogicDelete
	 * @see EntityDaoSupport#LogicDeleteById
	 */
	public void deleteById(PK primaryKey) {
		// Exceptions are logged and rethrown as BaseException, so a failed delete reaches the
		// caller.
		try {
			// Entities with a deleteStatus field are marked rather than removed; all others are
			// physically deleted through the superclass.
			if (isLogicDelete()) {
				LogicDeleteById(primaryKey);
			} else {
				super.deleteById(entityClass, primaryKey);
			}
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"删除记录操作失败！数据：\n" + EntityHelper.getEntityName(entityClass) + ":" + primaryKey, ex);
			}
			throw new BaseException("删除记录操作失败！", ex);
		}
	}

	/**
	 * 删除多条记录(根据实体主键Id数组)
	 * 
	 * @param primaryKeys
	 *            实体主键数组
	 * @return 删除的实体数量，如果为-1表示出错
	 */
	public int deleteByIds(PK... primaryKeys) {
		// Unlike deleteById, failures here are logged and swallowed, and -1 is returned, so
		// callers must check the count.
		try {
			if (isLogicDelete()) {
				return LogicDeleteByIds(primaryKeys);
			} else {
				return super.deleteByIds(entityClass, primaryKeys);
			}
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("删除记录操作失败！SQL：\n", ex);
			}
		}
		return -1;
	}

	/**
	 * 逻辑删除记录(根据实体主键Id)
	 * <p>
	 * 实体必须存在字段deleteStatus
	 * </p>
	 * 
	 * @param primaryKey
	 *            主键值
	 */
	public void LogicDeleteById(PK primaryKey) {
		try {
			// When reached through deleteById, a BaseException thrown here is caught again by
			// deleteById's catch block and wrapped a second time.
			super.LogicDeleteById(entityClass, primaryKey);
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"逻辑删除记录操作失败！数据：\n" + EntityHelper.getEntityName(entityClass) + ":" + primaryKey, ex);
			}
			throw new BaseException("逻辑删除记录操作失败！", ex);
		}
	}

	/**
	 * 逻辑删除记录(根据实体主键Id数组)
	 * 
	 * @param primaryKeys
	 *            主键Id数组
	 * @return 删除的实体数量，如果为-1表示出错
	 * 
	 */
	public int LogicDeleteByIds(PK... primaryKeys) {
		try {
			// The -1 returned on failure passes straight through deleteByIds when logical deletion
			// is active.
			return super.LogicDeleteByIds(entityClass, primaryKeys);
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("删除记录操作失败！SQL：\n", ex);
			}
		}
		return -1;
	}

	/**
	 * 查询所有数据总记录数
	 * 
	 * @return 总记录数
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public long getCount() {
		// The empty Object[] argument selects the positional-parameter overload rather than the
		// Map one, and the null where clause counts every row; NOT_SUPPORTED makes the count run
		// outside any caller transaction.
		return getCount(null, new Object[] {});
	}

	/**
	 * 根据条件，查询所有数据总记录数(根据jpql语句和命名参数值)
	 * 
	 * @param wherejpql
	 *            jpql语句
	 * @param queryParamMaps
	 *            参数Map(参数名：参数值)
	 * @return 总记录数，如果为-1表示出现异常
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public long getCount(String wherejpql, Map<String, Object> queryParamMaps) {
		try {
			// A failure yields -1 from inside the catch block; the positional overload below
			// returns the same -1 after its catch block.
			return super.getCount(entityClass, wherejpql, queryParamMaps);
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"getCount操作失败！数据：\n" + entityClass, ex);
			}
			return -1;
		}
	}

	/**
	 * 根据条件，查询所有数据总记录数(根据jpql语句和按序参数值)
	 * 
	 * @param wherejpql
	 *            jpql语句
	 * @param queryParams
	 *            按序参数值
	 * @return 总记录数，如果为-1表示出现异常
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public long getCount(String wherejpql, Object[] queryParams) {
		try {
			return super.getCount(entityClass, wherejpql, queryParams);
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"getCount操作失败！数据：\n" + entityClass, ex);
			}
		}
		return -1;
	}

	/**
	 * 根据实体Id获取实体对象的Reference
	 * 
	 * @param primaryKey
	 *            实体Id
	 * @return 实体对象的reference,如果为null，则未成功
	 */
	public T getReference(PK primaryKey) {
		try {
			// Any exception from the lookup becomes a null return, so callers cannot tell a
			// failure apart from other null results.
			return super.getReference(entityClass, primaryKey);
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"getReference操作失败！数据：\n" + entityClass.getName() + "-->" + primaryKey, ex);
			}
		}
		return null;
	}

	/**
	 * 获得一个持久对象(根据实体Id)
	 * 
	 * @param primaryKey
	 *            实体Id
	 * @return 持久对象
	 */
	public T findById(PK primaryKey) {
		// No try/catch here, so exceptions from the superclass reach the caller unchanged.
		return super.findById(entityClass, primaryKey);
	}

	/**
	 * 根据实体主键Id数组，加载多个实体
	 * 
	 * @param primaryKeys
	 *            实体Id对应的主键字段数组
	 * @return 实体List集合
	 */
	public List<T> findByIds(PK... primaryKeys) {
		return super.findByIds(entityClass, primaryKeys);
	}

	/**
	 * 查询－返回所有实体集合(请谨慎使用)
	 * 
	 * @return 集合List
	 */
	public List<T> findAll() {
		return super.findAll(entityClass);
	}

	/**
	 * 根据唯一实体属性，加载一个实体
	 * <p>
	 * propertyName对应的字段值在数据表中必须是唯一值且不能为空
	 * </p>
	 * 
	 * @param propertyName
	 *            属性名称(对应的字段值在数据表中必须是唯一值且不能为空)
	 * @param propertyNameValue
	 *            属性值(对应的字段值在数据表中必须是唯一值)
	 * @return 返回唯一实体对象
	 */
	public T findUniqueByProperty(String propertyName, Object propertyNameValue) {
		return super.findUniqueByProperty(entityClass, propertyName,
				propertyNameValue);
	}

	/**
	 * 根据唯一实体属性，加载一个实体
	 * 
	 * @param paramMaps
	 *            参数Map(属性名：属性值,对应的字段值在数据表中必须是唯一值且不能为空)
	 * @return 返回唯一实体对象
	 */
	public T findUniqueByProperty(Map<String, Object> paramMaps) {
		return super.findUniqueByProperty(entityClass, paramMaps);
	}

	/**
	 * 判断对象某些属性的值在数据库中是否唯一
	 * <p>
	 * 本方法用于处理新增和编辑的时候，实体中某些字段必须唯一的验证
	 * </p>
	 * 
	 * @param oldPrimaryKey
	 *            原主键值(如果为null，则表示为新增)
	 * @param uniquePropertyName
	 *            唯一的属性名称(多个用逗号隔开)
	 * @param uniquePropertyValue
	 *            唯一的属性值(多个用逗号隔开)
	 * @return 结果 true 不重复，false 重复
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public boolean isUnique(PK oldPrimaryKey, String uniquePropertyName,
			Object uniquePropertyValue) {
		try {
			// Failures are rethrown as BaseException rather than mapped to true or false, so a
			// broken check cannot pass as unique.
			return super.isUnique(entityClass, oldPrimaryKey,
					uniquePropertyName, uniquePropertyValue);
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("判断对象某些属性的值在数据库中是否唯一操作失败！SQL：\n", ex);
			}
			throw new BaseException("判断对象某些属性的值在数据库中是否唯一操作失败！SQL：\n", ex);
		}
	}

	/**
	 * 判断对象某些属性的值在数据库中是否唯一
	 * 
	 * @param oldPrimaryKey
	 *            原主键值(如果为null，则表示为新增)
	 * @param uniquePropertyMaps
	 *            唯一的属性值Map(属性名：属性值)
	 * @return 结果 true 不重复，false 重复
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public boolean isUnique(PK oldPrimaryKey,
			Map<String, Object> uniquePropertyMaps) {
		try {
			// Same error handling as the comma-separated overload, with the names and values
			// supplied as map entries.
			return super.isUnique(entityClass, oldPrimaryKey, uniquePropertyMaps);
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("判断对象某些属性的值在数据库中是否唯一操作失败！SQL：\n", ex);
			}
			throw new BaseException("判断对象某些属性的值在数据库中是否唯一操作失败！SQL：\n", ex);
		}
	}

	/**
	 * 按属性查找对象列表, 支持多种匹配方式.
	 * <p>
	 * 如果实体类存在deleteStatus字段，则只查询deleteStatus==false的数据
	 * </p>
	 * 
	 * @param filters
	 * @return 对象列表
	 */
	public List<T> findByFilters(ListPropertyFilter filters) {
		try {
			// The deleteStatus condition is added to the caller's ListPropertyFilter object, so it
			// stays on that object after this call.
			if (isLogicDelete()) {// 是否启用逻辑删除对象
				filters.addFilter("deleteStatus", false, PropertyFilter.MatchType.EQ);
			}
			return super.findByFilters(entityClass, filters);
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("findByFilters使用过滤组件查询实体操作失败：\n", ex);
			}
		}
		// Failure returns null, not an empty list.
		return null;
	}

	/**
	 * 分页查询(全部数据)
	 * 
	 * @param page
	 *            分页对象
	 * @return 返回分页对象
	 */
	public Page<T> findPages(Page<T> page) {
		try {
			// No deleteStatus filter and no buildDict step here, unlike findPagesByFilters.
			return super.findPages(entityClass, page);
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("分页查询(全部数据)操作失败！SQL：\n", ex);
			}
			return null;
		}
	}

	/**
	 * 分页查询(过滤组件)
	 * <p>
	 * 如果实体类存在deleteStatus字段，则只查询deleteStatus==false的数据
	 * </p>
	 * 
	 * @param page
	 *            分页对象
	 * @param filters
	 *            属性过滤对象
	 * @return 返回分页对象
	 */
	public Page<T> findPagesByFilters(Page<T> page, ListPropertyFilter filters) {
		try {
			if (isLogicDelete()) {// 是否启用逻辑删除对象
				filters.addFilter("deleteStatus", false, PropertyFilter.MatchType.EQ);
			}
			// buildDict runs inside the try block, so a failing dictionary lookup also makes the
			// whole method return null.
			page = super.findPagesByFilters(entityClass, page, filters);
			buildDict(page.getResult());
			return page;
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("过滤组件分页查询操作失败！SQL：\n", ex);
			}
			return null;
		}
	}

	/**
	 * 按属性条件查询实体，可根据属性自定义排序
	 * 
	 * @param firstindex
	 *            第一个索引
	 * @param maxresult
	 *            最大结果数
	 * @param wherejpql
	 *            不带有"where"语句的jpql语句
	 * @param queryParams
	 *            按序条件参数值
	 * @param orderby
	 *            排序属性,muilt sort，sample: orderby.put("name","desc");
	 * @return 返回查询结果
	 */
	public QueryResult<T> getScrollData(int firstindex, int maxresult,
			String wherejpql, Object[] queryParams, Map<String, String> orderby) {
		// The orderby map allows several sort keys; for example, an entry of name mapped to desc
		// sorts by name descending.
		return super.getScrollData(entityClass, firstindex, maxresult,
				wherejpql, queryParams, orderby);
	}

	/**
	 * 按属性条件查询实体
	 * 
	 * @param firstindex
	 *            第一个索引
	 * @param maxresult
	 *            最大结果数
	 * @param wherejpql
	 *            不带有"where"语句的jpql语句
	 * @param queryParams
	 *            按序条件参数值
	 * @return 返回查询结果
	 */
	public QueryResult<T> getScrollData(int firstindex, int maxresult,
			String wherejpql, Object[] queryParams) {
		// Same as the sorted overload, with ordering left to the superclass.
		return super.getScrollData(entityClass, firstindex, maxresult,
				wherejpql, queryParams);
	}

	/**
	 * 查询所有，并根据属性自定义排序
	 * 
	 * @param firstindex
	 *            第一个索引
	 * @param maxresult
	 *            最大结果数
	 * @param orderby
	 *            排序属性,muilt sort，sample: orderby.put("name","desc");
	 * @return 返回查询结果
	 */
	public QueryResult<T> getScrollData(int firstindex, int maxresult,
			Map<String, String> orderby) {
		// No where clause; all rows are sorted by the orderby entries.
		return super.getScrollData(entityClass, firstindex, maxresult, orderby);
	}

	/**
	 * 查询所有
	 * 
	 * @param firstindex
	 *            第一个索引
	 * @param maxresult
	 *            最大结果数
	 * @return 返回查询结果
	 */
	public QueryResult<T> getScrollData(int firstindex, int maxresult) {
		// Returns all rows in the window starting at firstindex, with at most maxresult entries.
		return super.getScrollData(entityClass, firstindex, maxresult);
	}

	/**
	 * 查询所有
	 * 
	 * @return 返回查询结果
	 */
	public QueryResult<T> getScrollData() {
		// Returns all rows, with no paging arguments.
		return super.getScrollData(entityClass);
	}

	/**
	 * 获取指定字段的最大值
	 * 
	 * @param propertyName
	 *            字段Id
	 * @param wherejpql
	 *            条件jpql语句
	 * @param paramsArray
	 *            参数数组
	 * @return 指定的最大数
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public Number getMaxValue(String propertyName, String wherejpql,
			Object[] paramsArray) {
		// Runs outside any caller transaction because of NOT_SUPPORTED and read-only.
		return super.getMaxValue(entityClass, propertyName, wherejpql,
				paramsArray);
	}

	/**
	 * 获取指定字段的最大值
	 * 
	 * @param propertyName
	 *            字段Id
	 * @return 指定的最大数
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public Number getMaxValue(String propertyName) {
		// Takes the maximum over all rows, with no condition.
		return super.getMaxValue(entityClass, propertyName);
	}

	/**
	 * 让指定记录的某属性值递增指定数量(字段不能表示字符或其他对象)
	 * 
	 * @param primaryKey
	 *            主键
	 * @param propertyName
	 *            属性字段
	 * @param step
	 *            递增值(可正负)，例如：1或-1
	 * @return
	 */
	public boolean increment(PK primaryKey, String propertyName, int step) {
		try {
			// A negative step decrements the value; any exception becomes a false return after
			// logging.
			return super.increment(entityClass, primaryKey, propertyName, step);
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"让指定记录的某属性值递增指定数量操作失败！数据：\n" + primaryKey, ex);
			}
		}
		return false;
	}

	/**
	 * 让指定记录的某属性值递增1(字段不能表示字符或其他对象)
	 * 
	 * @param primaryKey
	 *            主键
	 * @param propertyName
	 *            属性字段
	 * @return
	 */
	public boolean increment(PK primaryKey, String propertyName) {
		// Step 1 is passed to the three-argument overload.
		return increment(primaryKey, propertyName, 1);
	}

	/**
	 * 显示字典名称 <b>自动获取实体字典说明,将字典名称写入对应的"字段名+mc"字段</b>
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public void buildDict(List<T> result) {
		// Null or empty results return at once, before any dictionary lookup.
		if (result == null || result.size() <= 0) {
			return;
		}
		// Dictionary metadata is read from the first element's class only and then applied to
		// every row.
		if (!EntityHelper.hasDict(result.get(0).getClass())) {
			return;
		}
		// Maps each dictionary name to a comma-separated list of fields; for example, a key D1
		// with value "a,b" means fields a and b hold D1 codes, and their names go into amc and
		// bmc.
		Map<String, String> dictnames = EntityHelper
				.getEntityDictName(result.get(0).getClass());
		Map<String, Map<String, String>> dicts = new HashMap<String, Map<String, String>>();
		if (dictnames != null && dictnames.size() > 0) {
			Map<String, String> dictmap = null;
			for (String dictname : dictnames.keySet()) {
				dictmap = new HashMap<String, String>();
				// Each dictionary is fetched once for the whole list rather than once per row.
				List<BaseDict> list_dicts = getDictService() == null ? getDictByName(dictname)
						: getDictService().getDictByName(dictname);
				if (list_dicts != null) {
					for (BaseDict dict : list_dicts) {
						// Keyed by code DM with name MC; a repeated code keeps the last MC read.
						dictmap.put(dict.getDM(), dict.getMC());
					}
					// Dictionaries whose lookup returned null are left out, and rows skip them at
					// the dictmap null check.
					dicts.put(dictname, dictmap);
				}
			}
		}
		if (dicts != null && dicts.size() > 0) {
			Map<String, String> dictmap = null;
			String[] fieldNames = null;
			for (Object po : result) {
				for (String dictname : dictnames.keySet()) {
					dictmap = dicts.get(dictname);
					if (dictmap != null) {
						// 赋值
						fieldNames = dictnames.get(dictname).split(",");
						for (String fieldName : fieldNames) {
							// Only fields that have a companion field named fieldName plus "mc"
							// get a value.
							if (Reflections.getAccessibleField(po.getClass(),
									fieldName + "mc") != null) {
								Object dmvalue = Reflections.getFieldValue(po,
										fieldName);
								// String.valueOf makes a numeric code 1 match the key "1"; a null
								// code becomes the text "null".
								String mcvalue = dictmap.get(String
										.valueOf(dmvalue));
								// Codes missing from the dictionary leave the mc field unchanged.
								if (mcvalue != null) {
									Reflections.setFieldValue(po, fieldName
											+ "mc", mcvalue);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 查询字典
	 * 
	 * @param dictname
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	private List<BaseDict> getDictByName(String dictname) {
		StringBuffer eql = null;
		// The prefixes GB_, GA_ and ZDY_ are matched case-insensitively, and each picks its base
		// query from the AppInfo dictionary settings under GB, GA or ZDY.
		if (dictname.toUpperCase().startsWith("GB_")
				|| dictname.toUpperCase().startsWith("GA_")
				|| dictname.toUpperCase().startsWith("ZDY_")) {
			if (dictname.toUpperCase().startsWith("GB_")) {
				eql = new StringBuffer(AppInfo.getAppInfo()
						.getDictSettings().get("GB"));
			} else if (dictname.toUpperCase().startsWith("GA_")) {
				eql = new StringBuffer(AppInfo.getAppInfo()
						.getDictSettings().get("GA"));
			} else if (dictname.toUpperCase().startsWith("ZDY_")) {
				eql = new StringBuffer(AppInfo.getAppInfo()
						.getDictSettings().get("ZDY"));
			}
			// The dictionary name itself is appended in quotes as the ZDLB value of the base
			// query.
			eql.append(" WHERE ZDLB='").append(dictname).append("'");

			List<Object[]> list = getEntityManager().createNativeQuery(
					eql.toString()).getResultList();
			List<BaseDict> dictList = new ArrayList<BaseDict>();
			// Column 0 becomes DM, column 1 becomes MC and column 2 becomes PARENT_DM; missing or
			// null columns leave those fields unset.
			for (Object[] o : list) {
				BaseDict dict = new BaseDict();
				if (o.length > 0 && o[0] != null) {
					dict.setDM(String.valueOf(o[0]));
				}
				if (o.length > 1 && o[1] != null) {
					dict.setMC(String.valueOf(o[1]));
				}
				if (o.length > 2 && o[2] != null) {
					dict.setPARENT_DM(String.valueOf(o[2]));
				}
				dictList.add(dict);
			}
			return dictList;
		} else if (dictname.toUpperCase().indexOf("SELECT") > -1) {
			eql = new StringBuffer(dictname);
			List<Object[]> list = getEntityManager().createNativeQuery(
					eql.toString()).getResultList();
			List<BaseDict> dictList = new ArrayList<BaseDict>();
			for (Object[] o : list) {
				BaseDict dict = new BaseDict();
				if (o.length > 0 && o[0] != null) {
					dict.setDM(String.valueOf(o[0]));
				}
				if (o.length > 1 && o[1] != null) {
					dict.setMC(String.valueOf(o[1]));
				}
				if (o.length > 2 && o[2] != null) {
					dict.setPARENT_DM(String.valueOf(o[2]));
				}
				dictList.add(dict);
			}
			return dictList;
		} else {
			// 从数据库读取字典SQL-Start
			String customSql = getDictConfig(dictname);
			if (customSql != null) {
				eql = new StringBuffer(customSql);
				List<Object[]> list = getEntityManager().createNativeQuery(
						eql.toString()).getResultList();
				List<BaseDict> dictList = new ArrayList<BaseDict>();
				for (Object[] o : list) {
					BaseDict dict = new BaseDict();
					if (o.length > 0 && o[0] != null) {
						dict.setDM(String.valueOf(o[0]));
					}
					if (o.length > 1 && o[1] != null) {
						dict.setMC(String.valueOf(o[1]));
					}
					if (o.length > 2 && o[2] != null) {
						dict.setPARENT_DM(String.valueOf(o[2]));
					}
					dictList.add(dict);
				}
				return dictList;
			}
			// 从数据库读取字典SQL-End
			if (logger.isErrorEnabled()) {
				logger.error("查询字典操作失败！dictname：\n" + dictname);
			}
		}
		return null;
	}

	/**
	 * 获取字典Sql
	 * 
	 * @param dictName
	 * @return
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	private String getDictConfig(String dictName) {
		// The query text comes from the SQL dictionary setting, with a dictName condition
		// appended, and is expected to return one value holding the stored query.
		StringBuffer sql = new StringBuffer(AppInfo.getAppInfo()
				.getDictSettings().get("SQL")).append(" WHERE dictName='")
				.append(dictName).append("'");
		Query q = getEntityManager().createNativeQuery(sql.toString());
		try {
			// getSingleResult throws when there are no rows or several rows; the empty catch turns
			// those cases into null, the same as a null or empty value.
			Object dictConfigs = q.getSingleResult();
			if (dictConfigs == null || "".equals(dictConfigs)) {
				return null;
			}
			return dictConfigs.toString();
		} catch (Exception e) {
		}
		return null;
	}
}
