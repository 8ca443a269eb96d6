package com.obnotix.core.dao;

import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.exception.BaseException;

import java.util.List;

/**
 * A DAO for tree entities. T must extend AbstractTreeEntity with the same PK, so node ids and
 * parent ids share one key type. Note that getParentIds and getChildrenIds return ids as strings,
 * as a list or as one comma-joined string, whatever PK is. Callers comparing them with PK values
 * must convert first.
 */
public interface ITreeEntityDaoSupport<T extends AbstractTreeEntity<PK>, PK> extends
		IEntityDaoSupport<T, PK> {

	/**
	 * 保存一个节点(父节点ID为其自身字段中的pid)
	 * @param node 待保存的节点
	 * @return
	 */
	public abstract T saveNode(T node);

	/**
	 * 保存一个节点
	 * @param pid 其父节点ID
	 * @param node 待保存的节点
	 * @return
	 */
	public abstract T saveNode(PK pid, T node);

	/**
	 * 删除一个节点(若该节点含有子节点，子节点会跟随删除)
	 * @param node 实体结点
	 * @return
	 */
	public abstract boolean deleteNode(T node);

	/**
	 * 删除一个节点(若该节点含有子节点，子节点会跟随删除)
	 * @param id 结点ID
	 * @return
	 */
	public abstract boolean deleteNodeById(PK id);

	/**
	 * 查询其子节点
	 * @param pid 父结点ID
	 * @return
	 */
	public abstract List<T> findChildrensByPid(PK pid);

	/**
	 * 根据树型结构层级，检索所有结点
	 * @param level 树型结构层级
	 * @return
	 */
	public abstract List<T> findChildrenByDepth(int level);

	/**
	 * 查询结点的所有父结点ID
	 * @param node 树对象
	 * @return 所有的父结点ID
	 */
	public abstract List<String> getParentIds(T node);

	/**
	 * 查询结点的所有父结点ID
	 * @param id 树对象ID
	 * @return 所有的父结点ID
	 */
	public abstract List<String> getParentIdsById(PK id);

	/**
	 * 查询一个节点所有的子节点ID，用逗号分隔
	 * @param node 树对象
	 * @return 所有子节点
	 */
	public abstract String getChildrenIds(T node);

	/**
	 * 查询一个节点所有的子节点ID，用逗号分隔
	 * @param pid 树对象ID
	 * @return 所有子节点
	 */
	public abstract String getChildrenIdsByPid(PK pid);

	/**
	 * 获取所插分支在树中的排序位置
	 * @param pid 被插入父节点
	 * @return 从1开始
	 */
	public abstract int getIndex(PK pid);

	/**
	 * 转移节点到某个层级之下
	 * @param id 被插入结点ID
	 * @param pid 父结点ID
	 * @param position 所插入位置
	 * @throws BaseException
	 */
	public abstract List<T> sort(PK id, PK pid,int position) throws BaseException;

	/**
	 * 拷贝节点
	 * @param sourceId 源结点ID
	 * @param targetPid 所拷贝对象的父结点
	 * @return
	 */
	public abstract boolean copyNode(PK sourceId, PK targetPid, T model);

	/**
	 * 拷贝节点
	 * @param sourceId 源结点ID
	 * @param targetPid 所拷贝对象的父结点ID
	 * @param copyChildren 是否拷贝子节点
	 * @return
	 */
	public abstract boolean copyNode(PK sourceId, PK targetPid, T model,
			boolean copyChildren);

}
