/*
 * Extends the general service contract with tree operations on AbstractTreeEntity nodes: saving
 * under a parent, deleting nodes, finding children by parent or depth, listing ancestor ids and
 * reordering.
 */
package com.obnotix.core.service;

import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.exception.BaseException;

import java.util.List;

public interface IGeneralTreeService<T extends AbstractTreeEntity>
        extends IGeneralService<T> {

    public T saveNode(T node);

    public T saveNode(Object parentId, T node);

    public boolean deleteNode(T node);

    public boolean deleteNodeById(Object nodeId);

    public List<T> findChildrensByPid(Object parentId);

    public List<T> findChildrenByDepth(int depth);

    public List<String> getParentIds(T node);

    public List<String> getParentIds(Object nodeId);

    /**
     * Only tree method that declares BaseException, so callers must handle it.
     */
    List<T> sort(Object parentId, Object id, int orderIndex) throws BaseException;

}
