package com.obnotix.core.service.impl;

import com.obnotix.core.commons.ServicesFactory;
import com.obnotix.core.dao.IEntityDaoSupport;
import com.obnotix.core.entity.AbstractGeneralEntity;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.QueryResult;
import com.obnotix.core.service.IGeneralService;
import com.obnotix.utils.Reflections;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 基于spring 注解的公用service抽象实现， 继承此类时必须加上@Service或者在spring配置文件中添加bean注入
 *
 * @param <T>
 * @param <DAO>
 */
@Transactional
public class GeneralServiceImpl<T extends AbstractGeneralEntity, DAO extends IEntityDaoSupport>
        implements IGeneralService<T> {

    /**
     * getClass() names the concrete subclass, so log lines carry the subclass name, not this base
     * class.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private DAO defaultDAO;

    public GeneralServiceImpl() {
        super();
        // The lookup runs in the constructor, where getClass() is already the concrete subclass.
        // If the factory yields null, setDefaultDAO must be called before any use, or
        // getDefaultDAO throws.
        this.defaultDAO = ServicesFactory.getBean(getDefaultDaoClass());
    }

    public DAO getDefaultDAO() {
        // Every method goes through this getter, so a missing DAO fails here with the class named
        // instead of as a NullPointerException deeper down.
        if (this.defaultDAO == null)
            throw new IllegalStateException(getClass() + "defaultDAO未注入!");
        return this.defaultDAO;
    }

    /**
     * 设置默认DAO对象
     */
    public void setDefaultDAO(DAO defaultDAO) {
        this.defaultDAO = defaultDAO;
    }

    /**
     * 获取默认DAO的class对象
     *
     * @return
     */
    public Class<DAO> getDefaultDaoClass() {
        // Index 1 is the second type argument, DAO; index 0 is T. GeneralTreeServiceImpl keeps DAO
        // in the same position, so its subclasses resolve the tree DAO the same way.
        return Reflections.getSuperClassGenericType(getClass(), 1);
    }

    /**
     * 向数据表中插入一条数据
     *
     * @param entity
     */
    @Override
    public T save(T entity) {
        // The DAO bound is the raw IEntityDaoSupport, so results come back untyped. This cast is
        // unchecked, and a mismatched entity type only fails where the caller uses the value.
        return (T) getDefaultDAO().save(entity);
    }

    /**
     * 向数据表中插入多条数据
     *
     * @param entitys
     */
    @Override
    public List<T> saves(List<T> entitys) {
        // The whole list is saved in the class-level transaction. Under Spring's default, a
        // RuntimeException on any element rolls back all of them.
        return getDefaultDAO().saves(entitys);
    }

    /**
     * 根据ID删除数据记录
     *
     * @param primaryKey 为实体类中注解@Id相同属性的值
     */
    @Override
    public void deleteById(Object primaryKey) {
        getDefaultDAO().deleteById(primaryKey);
    }

    /**
     * 根据ID批量删除数据记录
     *
     * @param primaryKeys 为实体类中注解@Id相同属性的值集合
     */
    @Override
    public int deleteByIds(Object... primaryKeys) {
        // Varargs: a call with no keys passes an empty array to the DAO.
        return getDefaultDAO().deleteByIds(primaryKeys);
    }

    /**
     * 逻辑删除
     *
     * @param primaryKey 为实体类中注解@Id相同属性的值
     */
    @Override
    public void LogicDeleteById(Object primaryKey) {
        getDefaultDAO().LogicDeleteById(primaryKey);
    }

    /**
     * 逻辑批量删除
     *
     * @param primaryKeys 为实体类中注解@Id相同属性的值集合
     */
    @Override
    public int LogicDeleteByIds(Object... primaryKeys) {
        return getDefaultDAO().LogicDeleteByIds(primaryKeys);
    }

    /**
     * 获取记录条数
     *
     * @return
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    @Override
    public long getCount() {
        // NOT_SUPPORTED suspends any caller transaction. The count may therefore leave out rows
        // the caller has written but not yet committed. The other read-only methods marked this
        // way behave the same.
        return getDefaultDAO().getCount();
    }

    /**
     * 获取记录条数，简单指定条件查询
     *
     * @param wherejpql 查询条件
     * @param queryParamMaps 查询参数
     * @return
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    @Override
    public long getCount(String wherejpql, Map<String, Object> queryParamMaps) {
        return getDefaultDAO().getCount(wherejpql, queryParamMaps);
    }

    /**
     * 获取记录条数，简单指定条件查询
     *
     * @param wherejpql 查询条件，例如，where 1=1 and name like ? or name like ?
     * @param queryParams 查询参数
     * @return
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    @Override
    public long getCount(String wherejpql, Object[] queryParams) {
        return getDefaultDAO().getCount(wherejpql, queryParams);
    }

    /**
     * 根据ID查询对象的一条记录
     *
     * @param primaryKey 为实体类中注解@Id相同属性的值
     * @return
     */
    @Override
    public T findById(Object primaryKey) {
        // Not marked read-only, so this runs in the class-level read-write transaction, unlike
        // findAll.
        return (T) getDefaultDAO().findById(primaryKey);
    }

    /**
     * 根据ID批量查询对象的多条记录
     *
     * @param primaryKeys 为实体类中注解@Id相同属性的值，多个值
     * @return
     */
    @Override
    public List<T> findByIds(Object... primaryKeys) {
        return getDefaultDAO().findByIds(primaryKeys);
    }

    /**
     * 查询所有
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    @Override
    public List<T> findAll() {
        return getDefaultDAO().findAll();
    }

    /**
     * 根据属性和值查找唯一实体对象
     *
     * @param propertyName 实体属性或字段名称
     * @param propertyNameValue 属性或字段名称对应的值
     * @return 返回实体对象
     */
    @Override
    public T findUniqueByProperty(String propertyName,
                                         Object propertyNameValue) {

        return (T) getDefaultDAO().findUniqueByProperty(
                propertyName, propertyNameValue);
    }

    /**
     * 根据属性和值查找唯一实体对象
     *
     * @param paramMaps 属性名为key,值为value
     * @return 返回实体对象
     */
    @Override
    public T findUniqueByProperty(Map<String, Object> paramMaps) {
        return (T) getDefaultDAO().findUniqueByProperty(
                paramMaps);
    }

    /**
     * 对属性进行唯一性检查
     *
     * @param oldPrimaryKey 为实体类中注解@Id相同属性的值
     * @param uniquePropertyName 待判断的属性名
     * @param uniquePropertyValue 待判断的属性值
     * @return true，valid通过；false invalid不通过
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    @Override
    public boolean isUnique(Object oldPrimaryKey, String uniquePropertyName,
                            Object uniquePropertyValue) {
        // This runs outside any transaction, so the check and a later save are separate steps. A
        // concurrent insert can still create the duplicate it checked for.
        return getDefaultDAO().isUnique(oldPrimaryKey, uniquePropertyName, uniquePropertyValue);
    }

    /**
     * 对属性进行唯一性检查
     *
     * @param oldPrimaryKey 为实体类中注解@Id相同属性的值
     * @param uniquePropertyMaps 条件map类型（属性名为key,值为value)
     * @return true，valid通过；false 不通过
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    @Override
    public boolean isUnique(Object oldPrimaryKey,
                            Map<String, Object> uniquePropertyMaps) {

        return getDefaultDAO().isUnique(oldPrimaryKey, uniquePropertyMaps);
    }

    /**
     * 对实体的指定属性进行唯一性检查
     *
     * @param entity 实体
     * @param properties 要判断唯一性的的属性名
     * @return
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    @Override
    public boolean isUnique(Object entity, String properties) {

        // Here the DAO receives the entity itself, not a primary key.
        return getDefaultDAO().isUnique(entity, properties);
    }

    /**
     * 通过属性过滤器来查找实体数据表中的记录
     *
     * @param filters 属性过滤器
     * @return 返回实体列表
     */
    @Override
    public List<T> findByFilters(ListPropertyFilter filters) {

        return getDefaultDAO().findByFilters(filters);

    }

    /**
     * 分页查询
     *
     * @param page 分页对象
     * @return 返回分页对象
     */
    @Override
    public Page<T> findPages(Page<T> page) {

        return getDefaultDAO().findPages(page);
    }

    /**
     * 根据属性过滤器来分页查询
     *
     * @param page 分页对象
     * @param filters 过滤器工具集
     * @return 返回分页对象
     */
    @Override
    public Page<T> findPagesByFilters(Page<T> page,
                                             ListPropertyFilter filters) {

        return getDefaultDAO().findPagesByFilters(page, filters);
    }

    /**
     * 获取滚动数据
     *
     * @param firstindex 开始索引
     * @param maxresult 最大记录数
     * @param wherejpql 查询条件
     * @param queryParams 查询参数
     * @param orderby 排序（{"ID":"asc","User":"desc"} 即 order by ID asc,User desc）
     * @return QueryResult<T> 滚动数据对象
     */
    @Override
    public QueryResult<T> getScrollData(final int firstindex,
                                               final int maxresult, final String wherejpql,
                                               final Object[] queryParams, final Map<String, String> orderby) {

        return getDefaultDAO().getScrollData(firstindex, maxresult, wherejpql, queryParams, orderby);
    }

    /**
     * 获取滚动数据
     *
     * @param firstindex 开始索引
     * @param maxresult 最大记录数
     * @param wherejpql 查询条件
     * @param queryParams 查询参数
     * @return QueryResult<T> 滚动数据对象
     */
    @Override
    public QueryResult<T> getScrollData(final int firstindex,
                                               final int maxresult, final String wherejpql,
                                               final Object[] queryParams) {

        return getDefaultDAO().getScrollData(firstindex, maxresult, wherejpql, queryParams);
    }

    /**
     * 获取当前实体中的数据
     *
     * @param firstindex 开始索引
     * @param maxresult 最大记录数
     * @param orderby 排序（{"ID","asc},{"User","desc"} 即 order by ID asc,User desc）
     * @return QueryResult<T> 滚动数据对象
     */
    @Override
    public QueryResult<T> getScrollData(final int firstindex,
                                               final int maxresult, final Map<String, String> orderby) {

        return getDefaultDAO().getScrollData(firstindex, maxresult, orderby);
    }

    /**
     * @param firstindex 开始索引
     * @param maxresult 最大记录数
     */
    @Override
    public QueryResult<T> getScrollData(final int firstindex,
                                               final int maxresult) {

        return getDefaultDAO().getScrollData(firstindex, maxresult);
    }

    /**
     * 获取数据表中所有的数据
     *
     * @return QueryResult<T> 滚动数据对象
     */
    @Override
    public QueryResult<T> getScrollData() {
        return getDefaultDAO().getScrollData();
    }

    /**
     * 获取属性值的最大值
     *
     * @param propertyName 属性名
     * @param wherejpql 例如，where 1=1 and name like ? or id=?
     * @param paramsArray 参数数组
     * @return 字段最大值
     */
    @Override
    public Number getMaxValue(String propertyName, String wherejpql,
                              Object[] paramsArray) {
        // This overload keeps the class-level read-write transaction. The single-argument version
        // below runs with NOT_SUPPORTED and may not see the caller's uncommitted rows.
        return getDefaultDAO().getMaxValue(
                propertyName, wherejpql, paramsArray);
    }

    /**
     * 查询不带参数时，获取属性值的最大值
     *
     * @param propertyName 属性名
     * @return 字段最大值
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    @Override
    public Number getMaxValue(String propertyName) {

        return getDefaultDAO().getMaxValue(propertyName);
    }

    /**
     * 指定属性增加给定的值
     *
     * @param primaryKey 为实体类中注解@Id相同属性的值
     * @param propertyName 属性名
     * @param delta 增量
     * @return 是否成功
     */
    @Override
    public boolean increment(Object primaryKey, String propertyName,
                             int delta) {
        // The update joins the caller's transaction when there is one, so it commits or rolls back
        // with it.
        return getDefaultDAO().increment(primaryKey, propertyName, delta);
    }

    /**
     * 指定属性增加
     *
     * @param primaryKey 为实体类中注解@Id相同属性的值
     * @param propertyName 属性名
     * @return 是否成功
     */
    @Override
    public boolean increment(Object primaryKey, String propertyName) {
        // No amount is passed; the DAO decides the step.
        return getDefaultDAO().increment(primaryKey, propertyName);
    }

    /**
     * HQL查询
     *
     * @param hql HQL语句
     * @param _parameters 参数
     * @return 返回值
     */
    @Override
    public List<T> query(String hql, Object[] _parameters) {
        return getDefaultDAO().query(hql, _parameters);
    }

    /**
     * HQL查询，使用命名参数
     *
     * @param hql 例如 a.id= :userId and a.userName = :userName
     * @param _parameterMaps 查询条件参数
     * @return 返回结果
     */
    @Override
    public List<T> query(String hql,
                                  Map<String, Object> _parameterMaps) {
        // Values bind by name, e.g. :userId in the statement needs the key "userId" in the map.
        return getDefaultDAO().query(hql, _parameterMaps);
    }

    /**
     * 直接执行查询语句
     *
     * @param sql 查询语句
     * @return 返回结果
     */
    @Override
    public List<T> query(String sql) {
        // The statement is passed unchanged with nothing bound. Use the overloads above to supply
        // values as parameters.
        return getDefaultDAO().query(sql);
    }

}
