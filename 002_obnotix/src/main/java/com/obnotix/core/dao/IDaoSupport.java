package com.obnotix.core.dao;

import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.QueryResult;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

/**
 * A generic DAO where the entity class is passed on each call. Because it extends Serializable,
 * implementations are serializable, and any state they hold must be serializable too or
 * serialization throws.
 */
public interface IDaoSupport extends Serializable {
		
	/**
	 * Gives access to the JPA EntityManager for work the methods below do not cover.
	 */
	public abstract EntityManager getEntityManager();
	
	/**
	 * 保存实体
	 * @param entity 实体对象
	 * @return 保存成功的实体
	 */
	public abstract <T> T save(T entity);
	
	/**
	 * 保存实体
	 * @param entities 实体对象集
	 * @return 为每一个成功保存的对象返回相应的实体
	 */
	public abstract <T> List<T> saves(List<T> entities);

	/**
	 * 删除实体
	 * @param entity 实体对象
	 */
	public abstract void delete(Object entity);
	
	/**
	 * 删除实体
	 * @param entities 实体对象
	 */
	public abstract void deletes(List<?> entities);

	/**
	 * 根据主键ID删除
	 * @param entityClass 实体类
	 * @param entityId 主键ID
	 */
	public abstract void deleteById(Class<?> entityClass, Object entityId);

	/**
	 * 根据主键ID，批量删除
	 * @param entityClass 实体类
	 * @param entityIds 主键ID集
	 * @return 删除实体数量
	 */
	public abstract int deleteByIds(Class<?> entityClass, Object... entityIds);
	
	/**
	 * 根据主键ID，逻辑删除
	 * @param entityClass 实体类
	 * @param entityId 主键ID
	 */
	public abstract void LogicDeleteById(Class<?> entityClass, Object entityId);
	
	/**
	 * 根据主键ID，批量逻辑删除
	 * @param entityClass 实体类
	 * @param entityIds 主键ID集
	 * @return 删除实体数量
	 */
	public abstract int LogicDeleteByIds(Class<?> entityClass, Object... entityIds);
	
	/**
	 * Runs qlstr as an update statement and returns the int count it reports. The overloads differ
	 * only in how parameters are bound.
	 */
	public abstract int executeUpdate(String qlstr);
	
	/**
	 * Map keys bind named parameters, while the Object[] overload binds by position.
	 */
	public abstract int executeUpdate(String qlstr, Map<String, Object> params);
	
	public abstract int executeUpdate(String qlstr, Object[] params);
	
	/**
	 * T is inferred at the call site and never checked against the returned rows, so a wrong
	 * element type fails only when an element is used.
	 */
	public abstract <T> List<T> nativeQuery(String sql);
	
	public abstract <T> List<T> nativeQuery(String sql, Object[] params);
	
	public abstract <T> List<T> nativeQuery(String sql, Map<String, Object> params);
	
	/**
	 * These overloads take the class the native result rows are read as.
	 */
	public abstract <T> List<T> nativeQuery(Class<T> entityClass, String sql, Object[] params);
	
	public abstract <T> List<T> nativeQuery(Class<T> entityClass, String sql, Map<String, Object> params);

	/**
	 * 获取结果集总数
	 * @param entityClass 实体类
	 * @return
	 */
	public abstract long getCount(Class<?> entityClass);
	
	/**
	 * 获取结果集总数
	 * @param entityClass 实体类
	 * @param sql
	 * @param params
	 * @return
	 */
	public abstract long getCount(Class<?> entityClass, String sql, Object[] params);

	/**
	 * 获取结果集总数
	 * @param entityClass 实体类
	 * @param sql
	 * @param params
	 * @return
	 */
	public abstract long getCount(Class<?> entityClass, String sql, Map<String, Object> params);

	/**
	 * load主键ID实体
	 * @param entityClass 实体类
	 * @param entityId 主键ID
	 * @return 
	 */
	public abstract <T> T getReference(Class<T> entityClass, Object entityId);

	/**
	 * 主键ID查询实体
	 * @param entityClass 实体类
	 * @param entityId 主键ID
	 * @return
	 */
	public abstract <T> T findById(Class<T> entityClass, Object entityId);
	
	/**
	 * 根据主键ID，批量查询实体
	 * @param entityClass 实体类
	 * @param entityIds 主键ID集
	 * @return
	 */
	public abstract <T> List<T> findByIds(Class<T> entityClass, Object... entityIds);

	/**
	 * 查询所有
	 * @param entityClass 实体类
	 * @return
	 */
	public abstract <T> List<T> findAll(Class<T> entityClass);

	/**
	 * 根据实体的 一个属性 查询数据,用于查询数据唯一的字段为一个的情况 如果 根据name 查询用户
	 * @param entityClass 实体类
	 * @param propertyName 实体属性名称
	 * @param value 实体属性值
	 * @return
	 */
	public abstract <T> T findUniqueByProperty(Class<T> entityClass,
			String propertyName, Object value);
	
	/**
	 * 根据实体的 多个属性 查询数据
	 * @param entityClass 实体类
	 * @param properties 实体属性
	 * @return
	 */
	public abstract <T> T findUniqueByProperty(Class<T> entityClass,
			Map<String, Object> properties);
	
	/**
	 * 根据实体的一个属性及主键ID判断数据在数据库中的唯一性<br>
	 * 如：此方法常用于判断新增或修改用户时用户名是否已存在
	 * @param entityClass 实体类
	 * @param entityId 实体主键ID
	 * @param propertyName 实体属性名称
	 * @param value 实体属性值
	 * @return true 属性值在数据库中唯一
	 */
	public abstract boolean isUnique(Class<?> entityClass, Object entityId,
			String propertyName, Object value);
	
	/**
	 * 根据实体的多个属性及主键ID判断数据在数据库中的唯一性
	 * @param entityClass 实体类
	 * @param entityId 实体主键ID
	 * @param properties 实体属性映射表
	 * @return true 属性值在数据库中唯一
	 */
	public abstract boolean isUnique(Class<?> entityClass, Object entityId,
			Map<String, Object> properties);
	
	/**
	 * 根据实体的多个属性及主键ID判断数据在数据库中的唯一性
	 * @param entity 实体Bean对象
	 * @param propertyNames 实体属性名称集合
	 * @return true 属性值在数据库中唯一
	 */
	public abstract boolean isUnique(Object entity, List<String> propertyNames);

	/**
	 * 查询多个属性数据
	 * @param entityClass 实体类
	 * @param filters 列表过滤属性器
	 * @return
	 */
	public abstract <T> List<T> findByFilters(Class<T> entityClass, ListPropertyFilter filters);

	/**
	 * 分页查询实体
	 * @param entityClass 实体类
	 * @param page 
	 * @param filter 列表过滤属性器
	 * @return
	 */
	public abstract <T> Page<T> findPagesByFilters(Class<T> entityClass ,
			Page<T> page,ListPropertyFilter filter);
	
	/**
	 * 分页查询实体
	 * @param entityClass 实体类
	 * @param page
	 * @return
	 */
	public abstract <T> Page<T> findPages(Class<T> entityClass, 
			Page<T> page);

	/**
	 * As with nativeQuery, T here is chosen by the caller and not checked. Object[] binds by
	 * position and Map by parameter name.
	 */
	public abstract <T> List<T> query(String qlstr, Object[] queryParams);
	
	public abstract <T> List<T> query(String qlstr,
			Map<String, Object> params);
	
	public abstract <T> List<T> query(String qlstr);
	
	/**
	 * 分页查询
	 * @param entityClass 实体类
	 * @param firstindex 起始位置(从0起始)
	 * @param maxresult 限制取N条数据
	 * @param wherejpql 条件语句
	 * @param queryParams 参数集
	 * @param orderby 排序字段集
	 * @return 分页实体
	 */
	public abstract <T> QueryResult<T> getScrollData(Class<T> entityClass,
			int firstindex, int maxresult, String wherejpql,
			Object[] queryParams, Map<String, String> orderby);
	
	/**
	 * 分页查询
	 * @param entityClass 实体类
	 * @param firstindex 起始位置(从0起始)
	 * @param maxresult 限制取N条数据
	 * @param wherejpql 条件语句
	 * @param queryParams 参数集
	 * @return 分页实体
	 */
	public abstract <T> QueryResult<T> getScrollData(Class<T> entityClass,
			int firstindex, int maxresult, String wherejpql,
			Object[] queryParams);

	/**
	 * 分页查询
	 * @param entityClass 实体类
	 * @param firstindex 起始位置(从0起始)
	 * @param maxresult 限制取N条数据
	 * @param orderby 排序字段集
	 * @return 分页实体
	 */
	public abstract <T> QueryResult<T> getScrollData(Class<T> entityClass,
			int firstindex, int maxresult, Map<String, String> orderby);

	/**
	 * 分页查询
	 * @param entityClass 实体类
	 * @param firstindex 起始位置(从0起始)
	 * @param maxresult 限制取N条数据
	 * @return 分页实体
	 */
	public abstract <T> QueryResult<T> getScrollData(Class<T> entityClass,
			int firstindex, int maxresult);

	/**
	 * 分页查询
	 * @param entityClass 实体类
	 * @return 分页实体
	 */
	public abstract <T> QueryResult<T> getScrollData(Class<T> entityClass);

	/**
	 * 根据条件,检索数据表中最大的数字
	 * @param entityClass 实体类
	 * @param fieldName 字段名称
	 * @param wherejpql 条件语句
	 * @param queryParams 参数集
	 * @return
	 */
	public abstract Number getMaxValue(Class<?> entityClass, String fieldName,
			String wherejpql, Object[] queryParams);
	
	/**
	 * 获得最大值
	 * @param entityClass 实体
	 * @param fieldName 字段名称
	 * @return
	 */
	public abstract Number getMaxValue(Class<?> entityClass, String fieldName);

	/**
	 * 根据主键ID，对某个字段递加
	 * @param entityClass 实体类
	 * @param entityId 主键ID
	 * @param fieldName 字段名称
	 * @param increment 递加值
	 * @return
	 */
	public abstract boolean increment(Class<?> entityClass, Object entityId,
			String fieldName, int increment);
	
	/**
	 * 根据主键ID，对某个字段递加
	 * @param entityClass 实体类
	 * @param entityId 主键ID
	 * @param fieldName 字段名称
	 * @return
	 */
	public abstract boolean increment(Class<?> entityClass, Object entityId,
			String fieldName);
}
