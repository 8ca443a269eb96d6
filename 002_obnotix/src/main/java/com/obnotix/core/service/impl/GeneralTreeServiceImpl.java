/*
 * Tree service that adds node operations to GeneralServiceImpl, so its DAO type must implement
 * ITreeEntityDaoSupport. Each method passes its arguments straight to getDefaultDAO(), which
 * throws IllegalStateException when no DAO is set. The inherited CRUD methods work on the same
 * DAO, so node and plain entity calls reach one store. Both getParentIds variants run read-only
 * with no transaction.
 */
package com.obnotix.core.service.impl;

import com.obnotix.core.dao.ITreeEntityDaoSupport;
import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.IGeneralTreeService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 基于spring 注解的树形数据结构管理公用service抽象实现， 继承此类时必须加上@Service或者在spring配置文件中添加bean注入
 *
 * @param <T>
 * @param <DAO>
 */
@Transactional
public class GeneralTreeServiceImpl<T extends AbstractTreeEntity, DAO extends ITreeEntityDaoSupport>
        extends GeneralServiceImpl<T, DAO> implements IGeneralTreeService<T> {

    /**
     * Hides the inherited logger; both come from getClass(), so they log under the same runtime
     * class.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public T saveNode(T node) {

        return (T) getDefaultDAO().saveNode(node);
    }

    @Override
    public T saveNode(Object parentId, T node) {

        // The parentId variant leaves the placement under that parent to the DAO.
        return (T) getDefaultDAO().saveNode(parentId, node);
    }

    @Override
    public boolean deleteNode(T node) {
        return getDefaultDAO().deleteNode(node);
    }

    @Override
    public boolean deleteNodeById(Object nodeId) {
        return getDefaultDAO().deleteNodeById(nodeId);
    }

    @Override
    public List<T> findChildrensByPid(Object parentId) {
        return getDefaultDAO().findChildrensByPid(parentId);
    }

    /**
     * 查询指定深度的子节点数据
     *
     * @param depth 深度层级
     * @return 查询的数据
     */
    @Override
    public List<T> findChildrenByDepth(int depth) {
        return getDefaultDAO().findChildrenByDepth(depth);
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    @Override
    public List<String> getParentIds(T node) {
        return getDefaultDAO().getParentIds(node);

    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    @Override
    public List<String> getParentIds(Object nodeId) {
        // Goes to getParentIdsById, a different DAO method from the one the node overload uses.
        return getDefaultDAO().getParentIdsById(nodeId);
    }

    @Override
    public List<T> sort(Object parentId, Object id, int orderIndex) throws BaseException {
        // Passes on the DAO's BaseException unchanged.
        return getDefaultDAO().sort(parentId, id, orderIndex);
    }

}
