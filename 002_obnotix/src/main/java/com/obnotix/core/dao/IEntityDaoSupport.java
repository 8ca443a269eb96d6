package com.obnotix.core.dao;

import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.QueryResult;

import java.util.List;
import java.util.Map;

/**
 * A DAO bound to one entity type T with key type PK. The overloads here drop the Class argument of
 * IDaoSupport and act on T, and ids are typed as PK instead of Object.
 */
public interface IEntityDaoSupport<T, PK> extends IDaoSupport {

	/**
	 * Returns the runtime Class for T. It is needed because the type parameter is erased at
	 * runtime.
	 */
	public abstract Class<T> getEntityClass();
	
	/**
	 * 主键ID删除实体
	 * @param entityId 主键ID
	 */
	public abstract void deleteById(PK entityId);

	/**
	 * 根据主键ID，批量删除
	 * @param entityIds 主键ID集
	 * @return 删除实体数量
	 */
	public abstract int deleteByIds(PK... entityIds);
	
	/**
	 * 根据主键ID，逻辑删除
	 * @param entityId 主键ID
	 */
	public abstract void LogicDeleteById(PK entityId);
	
	/**
	 * 根据主键ID，批量逻辑删除
	 * @param entityIds 主键ID集
	 * @return 删除实体数量
	 */
	public abstract int LogicDeleteByIds(PK... entityIds);

	/**
	 * 获取结果集总数
	 * @return
	 */
	public abstract long getCount();
	
	/**
	 * 获取结果集总数
	 * @param sql
	 * @param params
	 * @return
	 */
	public abstract long getCount(String sql, Object[] params);

	/**
	 * 获取结果集总数
	 * @param sql
	 * @param params
	 * @return
	 */
	public abstract long getCount(String sql, Map<String, Object> params);

	/**
	 * load主键ID实体
	 * @param entityId 主键ID
	 * @return 
	 */
	public abstract T getReference(PK entityId);

	/**
	 * 主键ID查询实体
	 * @param entityId 主键ID
	 * @return
	 */
	public abstract T findById(PK entityId);
	
	/**
	 * 根据主键ID，批量查询实体
	 * @param entityIds 主键ID集
	 * @return
	 */
	public abstract List<T> findByIds(PK... entityIds);

	/**
	 * 查询所有
	 * @return
	 */
	public abstract List<T> findAll();

	/**
	 * 根据实体的 一个属性 查询数据,用于查询数据唯一的字段为一个的情况 如果 根据name 查询用户
	 * @param propertyName 实体属性名称
	 * @param value 实体属性值
	 * @return
	 */
	public abstract T findUniqueByProperty(String propertyName, Object value);

	/**
	 * 根据实体的 多个属性 查询数据
	 * @param properties 实体属性
	 * @return
	 */
	public abstract T findUniqueByProperty(Map<String, Object> properties);

	/**
	 * 根据实体的一个属性判断数据在数据库中的唯一性<br>
	 * 如：此方法常用于判断新增用户时用户名是否已存在
	 * @param entity 实体Bean对象
	 * @param propertyName 实体属性名称
	 * @return true 属性值在数据库中唯一
	 */
	public abstract boolean isUnique(Object entity, String propertyName);

	/**
	 * 根据实体的 一个属性 及主键ID 判断数据在数据库中的唯一性<br>
	 * 如：此方法常用于判断修改用户时用户名是否已存在
	 * @param entityId 实体主键ID
	 * @param propertyName 实体属性名称
	 * @param value 实体属性值
	 * @return true 属性值在数据库中唯一
	 */
	public abstract boolean isUnique(PK entityId, String propertyName,
			Object value);

	/**
	 * 根据实体的多个属性及主键ID判断数据在数据库中的唯一性
	 * @param entityId 实体主键ID
	 * @param properties 实体属性映射表
	 * @return true 属性值在数据库中唯一
	 */
	public abstract boolean isUnique(PK entityId,
			Map<String, Object> properties);

	/**
	 * 查询多个属性数据
	 * @param filter 列表过滤属性器
	 * @return
	 */
	public abstract List<T> findByFilters(ListPropertyFilter filter);

	/**
	 * 分页查询实体
	 * @param page 分页对象
	 * @return
	 */
	public abstract Page<T> findPages(Page<T> page);
	
	/**
	 * Combines findPages and findByFilters: page carries the paging, and filter carries the
	 * conditions.
	 */
	public abstract Page<T> findPagesByFilters(Page<T> page, ListPropertyFilter filter);

	/**
	 * 分页查询
	 * @param firstindex 起始位置(从0起始)
	 * @param result 检索起末
	 * @param wherejpql 条件语句
	 * @param queryParams 参数集
	 * @param orderby 排序字段集
	 * @return 分页实体
	 * @see #getScrollData(Class, int, int, String, Object[], Map)
	 */
	public abstract QueryResult<T> getScrollData(int firstindex, int result,
			String wherejpql, Object[] queryParams, Map<String, String> orderby);

	/**
	 * The same as the five-argument form but without an ordering map.
	 */
	public abstract QueryResult<T> getScrollData(int firstindex, int result,
			String wherejpql, Object[] queryParams);

	/**
	 * 分页查询
	 * @param firstindex 起始位置(从0起始)
	 * @param result 检索终点
	 * @param orderby 排序字段集
	 * @return 分页实体
	 */
	public abstract QueryResult<T> getScrollData(int firstindex, int result,
			Map<String, String> orderby);

	/**
	 * 分页查询
	 * @param firstindex 起始位置(从0起始)
	 * @param result 检索终点
	 * @return 分页实体
	 */
	public abstract QueryResult<T> getScrollData(int firstindex, int result);

	/**
	 * 分页查询
	 * @return 分页实体
	 */
	public abstract QueryResult<T> getScrollData();

	/**
	 * 根据条件,检索数据表中最大的数字
	 * @param fieldName 字段名称
	 * @param wherejpql 条件语句
	 * @param queryParams 参数集
	 * @return 最大值
	 */
	public abstract Number getMaxValue(String fieldName, String wherejpql,
			Object[] queryParams);

	/**
	 * The maximum of fieldName over all rows of T, with no condition applied.
	 */
	public abstract Number getMaxValue(String fieldName);

	/**
	 * Steps fieldName of the row with key entityId by increment.
	 */
	public abstract boolean increment(PK entityId, String fieldName,
			int increment);

	/**
	 * Omits the step value and leaves it to the implementation.
	 */
	public abstract boolean increment(PK entityId, String fieldName);
	
	public abstract void buildDict(List<T> entityList);
}
