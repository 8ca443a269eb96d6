/*
 * Keeps a tree of entities that store a parent link, a depth, a sibling index starting at 1, and
 * two dash-joined path strings: parentids (the ancestor ids) and names (the ancestor names plus
 * the node's own name). saveNode works out depth, index and paths from the parent before the base
 * save, and when an existing node moves or is renamed it also rewrites its descendants in one bulk
 * update. getIndex hands out the next free sibling index, reloadIndex and deleteNodeById close the
 * gap a node leaves behind, and sort shifts the range between a node's old and new positions. When
 * the base class reports logic delete, queries add a deleteStatus = false filter. Copying clones a
 * subtree, recomputes its paths and persists it recursively.
 */
package com.obnotix.core.dao.impl;

import com.obnotix.core.commons.EntityHelper;
import com.obnotix.core.dao.ITreeEntityDaoSupport;
import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.exception.BaseException;
import com.obnotix.utils.Assert;
import com.obnotix.utils.Reflections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Sets the default at class level: each public method runs in a Spring transaction unless it
 * declares its own setting, as the read-only finders do with NOT_SUPPORTED.
 */
@Transactional
public abstract class TreeEntityDaoSupport<T extends AbstractTreeEntity<PK>, PK> extends EntityDaoSupport<T, PK> implements
		ITreeEntityDaoSupport<T, PK> {

	/**
	 * 保存或部分更新一个实体.
	 * 
	 * @param node
	 *            要保存的节点，父节点取自 node.getParent()
	 */
	@Override
	public T saveNode(T node) {
		// The id passed here is the node's own current parent id, so the move branch of the
		// two-argument overload is not taken and an existing node keeps its index; a node with no
		// parent is saved as a root.
		return saveNode(node.getParent() == null ? null : node.getParent().getId(), node);
	}

	/**
	 * 保存或部分更新一个实体.
	 * 
	 * @param parentId
	 *            父节点ID
	 * @param node
	 *            要保存的节点
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T saveNode(PK parentId, T node) {

		Assert.notNull(node, "保存的节点不能为null");

		if (node != null) {
			T parent = null;
			PK old_parentid = null;
			int old_index = -1;

			// Null, "" and "0" all mean the root; because equals is used, the "" and "0" checks
			// can only match when PK is a String.
			if (parentId != null && !parentId.equals("") && !parentId.equals("0")) {
				parent = findById(parentId);
			}

			// Roots get depth 0 and children get the parent's depth plus one, so a parent at depth
			// 2 gives 3.
			if (parent == null) {
				node.setDepth(0);
			} else {
				node.setDepth(parent.getDepth() + 1);
			}

			// A node without an id, or with a blank one, is new and goes to the end of its sibling
			// list.
			if (node.getId() == null || StringUtils.isEmpty(node.getId().toString())) {
				node.setIndex(this.getIndex(parentId));
			} else if ((node.getParent() != null && !node.getParent().getId().equals(parentId))
					|| (node.getParent() == null && parent != null)) {
				// Reached when an existing node changes parent, including moves to or from the
				// root; the old siblings are closed up before the node takes the next index under
				// its new parent.
				if (node.getParent() != null) {
					old_parentid = node.getParent().getId();
				}
				old_index = node.getIndex();
				// Example: siblings at 1,2,3,4 and the node leaves from 2, so reloadIndex turns 3
				// into 2 and 4 into 3.
				if (old_index > -1) {
					this.reloadIndex(node.getId(), old_parentid, old_index);
				}
				node.setIndex(this.getIndex(parentId));
			}
			node.setParent(parent);
			if (parent != null && parent.getId() != null) {
				// Example: parent 3 with parentids "" gives "3"; parent 8 with parentids "3" gives
				// "3-8". In both cases names become the parent's names, "-", then the node's name.
				if (parent.getParentids().equals("")) {
					node.setParentids(parent.getId().toString());
					node.setNames(parent.getNames() + "-" + node.getName());
				} else {
					node.setParentids(parent.getParentids() + "-" + parent.getId());
					node.setNames(parent.getNames() + "-" + node.getName());
				}
			} else {
				// Roots have an empty parentids and names equal to their own name; the bulk update
				// and the path-building code rely on "" to mark a root.
				node.setParentids("");
				node.setNames(node.getName());
			}

			// Only a stored node can have descendants, so the database copy is loaded to compare
			// its old paths with the ones just computed.
			if (node.getId() != null && !node.getId().equals("") && !node.getId().equals("0")) {
				T oldNode = this.findById(node.getId());
				String oldParentids = oldNode.getParentids();
				String oldNames = oldNode.getNames();

				// Moving or renaming a node rewrites its descendants in one bulk update: rows whose
				// parentids equal the node's own old path (its parentids plus its id) or start with
				// it plus "-" get that prefix swapped for the new path, and their depth shifts with
				// the node's. For example, node 5 moved from under 1 to under 7 turns "1-5-9" into
				// "7-5" + SUBSTRING("1-5-9", 4) = "7-5-9"; names are rewritten the same way using
				// the old names length.
				if (!oldParentids.equals(node.getParentids()) || !oldNames.equals(node.getNames())) {
					String oldPath = (oldParentids.equals("") ? "" : oldParentids + "-") + node.getId();
					String newPath = (node.getParentids().equals("") ? "" : node.getParentids() + "-") + node.getId();
					StringBuffer update_jpql = new StringBuffer();
					update_jpql.append("UPDATE FROM ").append(EntityHelper.getEntityName(this.getEntityClass()))
							.append(" e SET e.parentids = CONCAT(?1")
							.append(", SUBSTRING(e.parentids, LENGTH(?2)+1 ))")
							.append(" ,e.names = CONCAT(?3")
							.append(", SUBSTRING(e.names, LENGTH(?4)+1 ))")
							.append(" ,e.depth = e.depth + ?6")
							.append(" WHERE CONCAT(e.parentids, '-') LIKE ?5");
					// Parameters in order are the new path, old path, new names, old names, the
					// LIKE pattern and the depth change. A node going from depth 1 to depth 3 adds
					// 2 to every descendant.
					super.executeUpdate(update_jpql.toString(), new Object[] { newPath, oldPath,
							node.getNames(), oldNames, oldPath + "-%", node.getDepth() - oldNode.getDepth() });
				}
			}
			// The node itself is saved only after its descendants have been rewritten.
			node = super.save(node);
		}
		return node;
	}

	/**
	 * 删除当前节点及其所有子数据
	 * 
	 * @param node
	 *            要删除数据的根结点
	 */
	@Override
	public boolean deleteNode(T node) {
		Assert.notNull(node, "node不能为空");
		return deleteNodeById(node.getId());
	}

	/**
	 * Returns false when no node exists for the id. Otherwise it closes the gap among the node's
	 * siblings and then deletes the node together with every descendant collected by
	 * getChildrenIdsByPid.
	 */
	@Override
	public boolean deleteNodeById(PK nodeId) {
		Assert.notNull(nodeId, "nodeId不能为空");
		// The result holds the node's own id first and then its descendants, each followed by a
		// comma, such as "5,9,12,". It is empty only when findById finds nothing.
		String ids = this.getChildrenIdsByPid(nodeId);
		if (ids != null && !ids.equals("")) {

			// 排在该节点之后的同级节点序号减1
			T node = this.findById(nodeId);
			if (node != null) {
				StringBuffer update_jpql = new StringBuffer();
				Object[] paramsArray = new Object[2];
				// Roots are matched with parent IS NULL; the constant test 1 = ?1 keeps the
				// parameter array the same shape as in the other branch. Deleting index 2 among
				// 1..4 turns 3 and 4 into 2 and 3.
				if (node.getParent() == null) {
					update_jpql
							.append("UPDATE FROM ")
							.append(EntityHelper.getEntityName(this.getEntityClass()))
							.append(" e SET e.index= e.index-1 WHERE e.parent IS NULL AND 1 = ?1 AND e.index > ?2");
					paramsArray[0] = 1;
				} else {
					update_jpql.append("UPDATE FROM ").append(EntityHelper.getEntityName(this.getEntityClass()))
							.append(" e SET e.index= e.index-1 WHERE e.parent.id = ?1 AND e.index > ?2");
					paramsArray[0] = node.getParent().getId();
				}
				paramsArray[1] = node.getIndex();

				this.executeUpdate(update_jpql.toString(), paramsArray);
			}
			// 删除节点
			if (this.isLogicDelete()) {
				// String.split drops the trailing empty piece, so "5,9,12," yields three ids.
				LogicDeleteByIds((PK[]) ids.split(","));
			} else {
				this.deleteByIds((PK[]) ids.split(","));
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查找当前数据的所有子结点，如果 parentId 为空或为 "0"，查询所有根节点
	 * 
	 * @param parentId
	 *            父结点ID。
	 */
	@Override
	@SuppressWarnings("unchecked")
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public List<T> findChildrensByPid(PK parentId) {
		StringBuffer jplsql = new StringBuffer();
		Object[] paramsArray = new Object[] { new Object() };
		// Here the root test goes through toString, so a numeric 0 id also selects the roots.
		if (parentId == null || parentId.toString().equals("") || parentId.toString().equals("0")) {
			jplsql.append("SELECT e FROM ").append(this.getEntityClass().getName()).append(" e WHERE e.parent IS null AND 1=?1 ");
			paramsArray[0] = 1;
		} else {
			jplsql.append("SELECT e FROM ").append(this.getEntityClass().getName()).append(" e WHERE e.parent.id = ?1 ");
			paramsArray[0] = parentId;
		}
		if (isLogicDelete()) {
			jplsql.append(" AND e.deleteStatus = false");
		}
		// Ordering by id after index keeps the order stable when two siblings share an index.
		jplsql.append(" ORDER BY e.index,e.id ");
		return super.query(jplsql.toString(), paramsArray);
	}

	/**
	 * 查找指定层级的所有结点，如果当前 depth <0 ，查询所有根节点
	 */
	@Override
	@SuppressWarnings("unchecked")
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public List<T> findChildrenByDepth(int depth) {
		StringBuffer jplsql = new StringBuffer();
		Object[] paramsArray = new Object[] { new Object() };
		// A negative depth falls back to depth 0, the roots; both branches build the same query
		// text.
		if (depth < 0) {
			jplsql.append("SELECT e FROM ").append(this.getEntityClass().getName()).append(" e WHERE e.depth = ?1 ");
			paramsArray[0] = 0;
		} else {
			jplsql.append("SELECT e FROM ").append(this.getEntityClass().getName()).append(" e WHERE e.depth = ?1 ");
			paramsArray[0] = depth;
		}
		if (isLogicDelete()) {
			jplsql.append(" AND e.deleteStatus = false");
		}
		jplsql.append(" ORDER BY e.index,e.id ");
		return this.query(jplsql.toString(), paramsArray);
	}

	/**
	 * 获取当前结点的所有的父结点IDs
	 * 
	 * @param nodeId
	 *            结点ID
	 * @return 返回ArrayList list 当前结点需要循环读父结点ids.
	 */
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public List<String> getParentIdsById(PK nodeId) {
		if (nodeId != null) {
			// If findById returns null, getParentIds returns null as well.
			return getParentIds(findById(nodeId));
		}
		return null;
	}

	/**
	 * 获取当前结点的所有的父结点IDs
	 * 
	 * @param node
	 *            结点
	 * @return 返回ArrayList list 当前结点需要循环读父结点ids.
	 */
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public List<String> getParentIds(T node) {
		if (node == null) {
			return null;
		}
		List<String> ids_list = new ArrayList<String>();
		// The list starts with the node's own id and walks upward, so node 9 under 5 under 1 gives
		// ["9","5","1"].
		this.getParentIds_ext(node, ids_list);
		return ids_list;
	}

	/**
	 * 获取当前结点的所有的子节点IDs
	 * 
	 * @param node
	 *            结点
	 */
	@Override
	public String getChildrenIds(T node) {
		if (node == null) {
			return "";
		}
		List<String> ids_list = new ArrayList<String>();
		StringBuffer ids = new StringBuffer();
		// The node's own id is written first, so the string is never empty for a non-null node.
		ids.append(node.getId()).append(",");
		getChildrenIds_ext(node, ids, ids_list);
		return ids.toString();
	}

	/**
	 * 获取当前结点的所有的子节点IDs
	 * 
	 * @param nodeId
	 *            结点ID
	 */
	@Override
	public String getChildrenIdsByPid(PK nodeId) {
		if (nodeId != null) {
			return getChildrenIds(findById(nodeId));
		}
		return "";
	}

	/**
	 * 取得当前 entity 在树的同一父结点下子级排列的下一个顺序值(最大值加 1). 常用于树的同层级结点排列时用到的 index 字段的值.
	 * 
	 * @param id
	 *            父节点的ID(为 null、空或 "0" 时代表根结点).
	 * @return index 值
	 */
	@Override
	public int getIndex(PK id) {
		// Starts at 1 so that an empty sibling list yields index 1; otherwise the result is the
		// maximum plus one, so a maximum of 4 gives 5.
		int no = 1;
		StringBuffer sql = new StringBuffer();
		Object[] paramsArray = new Object[1];
		if (id == null || id.equals("") || id.equals("0")) {
			sql.append("SELECT Max(e.index) FROM ").append(this.getEntityClass().getName()).append("  e WHERE e.parent IS null");
		} else {
			sql.append("SELECT Max(e.index) FROM ").append(this.getEntityClass().getName()).append("  e WHERE e.parent.id=?1");
			paramsArray[0] = id;
		}
		if (isLogicDelete()) {
			sql.append(" AND e.deleteStatus = false");
		}
		Query query = this.getEntityManager().createQuery(sql.toString());
		// The root query has no placeholder, so the parameter is bound only when an id was given.
		if (paramsArray[0] != null) {
			query.setParameter(1, paramsArray[0]);
		}
		Object index = query.getSingleResult();
		if (index != null) {
			// Going through String.valueOf parses the aggregate whatever numeric type the provider
			// returns for MAX.
			no = Integer.parseInt(String.valueOf(index)) + 1;
		}
		return no;
	}

	/**
	 * 通过移动替换，完成同级树重新排列.
	 * 
	 * @param nodeId
	 *            需要移动节点的ID
	 * @param newIndex
	 *            移动的目标顺序号(新的层级排列号，比如原来的1.1.3，变成了1.1.5，newIndex 就是这个最后的数，从 1 开始)
	 * @param parentId
	 *            新的父结点ID，如果为 null，表示是在根列上
	 * @throws BaseException
	 */
	@SuppressWarnings("unchecked")
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Transactional(propagation = Propagation.REQUIRED)
	public List<T> sort(PK parentId, PK nodeId, int newIndex) throws BaseException {

		StringBuffer select_sql = new StringBuffer();
		Object[] paramsArray = new Object[] { new Object() };
		List<T> nodes = null;
		if (parentId == null || parentId.toString().equals("") || parentId.toString().equals("0")) {
			select_sql.append("SELECT e FROM ").append(EntityHelper.getEntityName(this.getEntityClass())).append(" e WHERE  e.parent is null AND 1 = ?1 ");
			paramsArray[0] = 1;
		} else {
			select_sql.append("SELECT e FROM ").append(EntityHelper.getEntityName(this.getEntityClass())).append(" e WHERE  e.parent.id = ?1 ");
			paramsArray[0] = parentId;
		}
		if (isLogicDelete()) {
			select_sql.append(" AND e.deleteStatus = false ");
		}
		select_sql.append(" ORDER BY e.index ");

		// This is the sibling list before any shifting; it is returned unchanged when the node is
		// missing or already at newIndex.
		nodes = this.query(select_sql.toString(), paramsArray);

		final T node;
		if (nodeId == null || nodeId.toString().equals("") || nodeId.toString().equals("0")) {
			node = null;
		} else {
			node = findById(nodeId);
		}
		if (node != null) {
			int oldIndex = node.getIndex();
			int startIndex = 1;
			int endIndex = nodes.size();
			char operate = ' ';
			// Moving from 2 to 5 lowers indexes 3..5 by one; moving from 5 to 2 raises indexes
			// 2..4 by one. The node's own old index lies outside the range either way.
			if (newIndex == oldIndex) {
				return nodes;
			} else if (newIndex > oldIndex) {
				startIndex = oldIndex + 1;
				endIndex = newIndex;
				operate = '-';
			} else if (newIndex < oldIndex) {
				startIndex = newIndex;
				endIndex = oldIndex - 1;
				operate = '+';
			}

			StringBuffer update_sql = new StringBuffer();
			Object[] paramsArrayOfUpdate = new Object[] { new Object() };

			// The branch follows the node's current parent, while the non-root update binds
			// parentId. The start and end indexes are ints concatenated into the query text.
			if (node.getParent() == null) {
				update_sql.append("UPDATE FROM ");
				update_sql.append(EntityHelper.getEntityName(this.getEntityClass()) + " e ");
				update_sql.append(" SET e.index=e.index" + operate + "1");
				update_sql.append(" WHERE  e.parent is null AND 1=?1");
				update_sql.append(" AND  e.index >= " + startIndex);
				update_sql.append(" AND  e.index <= " + endIndex);
				paramsArrayOfUpdate[0] = 1;
			} else {
				update_sql.append("UPDATE FROM ");
				update_sql.append(EntityHelper.getEntityName(this.getEntityClass()) + " e ");
				update_sql.append(" SET e.index=e.index" + operate + "1");
				update_sql.append(" WHERE  e.parent.id =?1 ");
				update_sql.append(" AND  e.index >= " + startIndex);
				update_sql.append(" AND  e.index <= " + endIndex);
				paramsArrayOfUpdate[0] = parentId;
			}
			if (isLogicDelete()) {
				update_sql.append(" AND e.deleteStatus = false");
			}
			this.executeUpdate(update_sql.toString(), paramsArrayOfUpdate);

			// The bulk update bypasses the persistence context: flush writes the node's new index,
			// and clear drops the stale cached instances so the second query reads the shifted
			// indexes.
			node.setIndex(newIndex);
			super.getEntityManager().flush();
			super.getEntityManager().clear();

			nodes = this.query(select_sql.toString(), paramsArray);
		}
		return nodes;
	}

	/**
	 * 节点移出原父结点后，原同级中排在其后的节点序号减1
	 */
	@SuppressWarnings("unchecked")
	private void reloadIndex(PK nodeid, PK old_parentid, int old_index) {
		List<Object[]> nodes = null;
		StringBuffer sql = new StringBuffer();
		Object[] paramsArray = new Object[] { new Object(), new Object() };
		// A null old parent means the node left the root level; the node itself is left out of the
		// list with e.id <> ?2.
		if (old_parentid == null) {
			sql.append("SELECT e.id,e.index FROM ").append(EntityHelper.getEntityName(this.getEntityClass())).append(" e WHERE e.parent IS null AND 1 = ?1 AND e.id <> ?2 ");
			paramsArray[0] = 1;
			paramsArray[1] = nodeid;
		} else {
			sql.append("select e.id,e.index FROM ").append(EntityHelper.getEntityName(this.getEntityClass())).append(" e WHERE e.parent.id =?1 AND e.id <> ?2 ");
			paramsArray[0] = old_parentid;
			paramsArray[1] = nodeid;
		}
		if (isLogicDelete()) {
			sql.append(" AND e.deleteStatus = false");
		}
		sql.append(" ORDER BY e.index ");

		nodes = this.query(sql.toString(), paramsArray);

		int startIndex = old_index;
		// The moved node is excluded, so the upper bound is the remaining count plus one. With
		// siblings at 1,3,4 and old_index 2 the bound is 4, and 3 and 4 become 2 and 3.
		int endIndex = nodes.size() + 1;

		PK id;
		int index;
		Iterator<Object[]> iterator = nodes.iterator();
		while (iterator.hasNext()) {
			Object[] _node = iterator.next();
			id = (PK) _node[0];
			index = Integer.valueOf(String.valueOf(_node[1]));
			sql = new StringBuffer();
			// Each sibling above the old index is lowered by its own update statement, one per
			// row.
			if ((index > startIndex) && (index <= endIndex)) {
				sql.append("UPDATE FROM ").append(EntityHelper.getEntityName(this.getEntityClass())).append(" e SET e.index= e.index-1 WHERE e.id = ?1 ");
				this.executeUpdate(sql.toString(), new Object[] { id });
			}
		}
	}

	/**
	 * 复制源结点(包括子结点)到 parentId 下，新结点的 code、name、depth、leaf 取自 targetNode.
	 * 
	 * @param sourceNodeId
	 *            : 被复制的源数据ID。
	 * @param parentId
	 *            : 复制后的新数据上级ID
	 * @param targetNode
	 *            : 提供新结点属性的数据
	 */
	@Override
	public boolean copyNode(PK sourceNodeId, PK parentId, T targetNode) {
		return copyNode(sourceNodeId, parentId, targetNode, true);
	}

	@Override
	public boolean copyNode(PK sourceNodeId, PK parentId, T targetNode, boolean isCopyLeaf) {
		Assert.notNull(sourceNodeId, "源节点ID(sourceNodeId) 不能为空.");
		Assert.notNull(parentId, "目的节点的父节点(parentId)  不能为空.");
		// Asserts reject null ids before this point. The source subtree is reached through the
		// reference's children and cloned with all ids cleared.
		T sourceNode = super.getReference(sourceNodeId);
		T save_targetNode = copyNode_ext(sourceNode, isCopyLeaf);
		T parent = null;
		if (parentId != null && !parentId.equals("")) {
			parent = super.findById(parentId);
		}
		save_targetNode.setParent(parent);
		// The copy is appended after the new parent's current children.
		save_targetNode.setIndex(getIndex(parentId));
		save_targetNode.setCode(targetNode.getCode());
		save_targetNode.setName(targetNode.getName());
		// Depth is copied from targetNode rather than worked out from the parent; persistCopies
		// derives each descendant's depth from it.
		save_targetNode.setDepth(targetNode.getDepth());
		save_targetNode.setLeaf(targetNode.isLeaf());
		// The path comes from the new parent, as in saveNode.
		if (parent != null) {
			save_targetNode.setParentids(parent.getParentids().equals("") ? parent.getId().toString()
					: parent.getParentids() + "-" + parent.getId());
			save_targetNode.setNames(parent.getNames() + "-" + targetNode.getName());
		} else {
			save_targetNode.setParentids("");
			save_targetNode.setNames(targetNode.getName());
		}
		// Clearing detaches every managed entity, including the source subtree, before the copied
		// root is persisted.
		super.getEntityManager().clear();
		super.getEntityManager().persist(save_targetNode);
		persistCopies(save_targetNode);
		return true;
	}

	/**
	 * 保存复制出的下级节点，depth、parentids、names 按新的上级重算
	 */
	@SuppressWarnings("unchecked")
	private void persistCopies(T parent) {
		// Children are persisted depth-first, each after its parent, with the path built from the
		// parent's parentids plus the parent's id.
		for (AbstractTreeEntity<PK> children : parent.getChildren()) {
			children.setDepth(parent.getDepth() + 1);
			children.setParentids(parent.getParentids().equals("") ? parent.getId().toString()
					: parent.getParentids() + "-" + parent.getId());
			children.setNames(parent.getNames() + "-" + children.getName());
			super.getEntityManager().persist(children);
			persistCopies((T) children);
		}
	}

	/**
	 * Clones the node and, recursively, each child, giving every clone a null id and pointing each
	 * cloned child at the cloned parent. When isCopyLeaf is false, children flagged as leaves are
	 * left out along with their subtrees. The LinkedHashSet keeps the source iteration order.
	 */
	@SuppressWarnings("unchecked")
	private T copyNode_ext(T sourceNode, boolean isCopyLeaf) {
		T tree = null;
		try {
			tree = (T) sourceNode.clone();
			tree.setId(null);
			Set<AbstractTreeEntity<PK>> childrens = new LinkedHashSet<AbstractTreeEntity<PK>>();
			for (AbstractTreeEntity<PK> children : sourceNode.getChildren()) {
				T node = copyNode_ext((T) children, isCopyLeaf);
				node.setId(null);
				node.setParent(tree);
				if (!isCopyLeaf) {
					if (!node.isLeaf()) {
						childrens.add(node);
					}
				} else {
					childrens.add(node);
				}
			}
			tree.setChildren(childrens);
			return tree;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return tree;
	}

	/**
	 * Recurses through every descendant of sourceNode without changing either argument.
	 */
	private void copyNode_ext(T sourceNode, T node) {
		for (AbstractTreeEntity<PK> children : sourceNode.getChildren()) {
			copyNode_ext((T) children, node);
		}
	}

	/**
	 * Does a depth-first walk that records each visited id in ids_list and appends each new child
	 * id to ids with a trailing comma.
	 */
	@SuppressWarnings("unchecked")
	private StringBuffer getChildrenIds_ext(T node, StringBuffer ids, List<String> ids_list) {
		ids_list.add(String.valueOf(node.getId()));
		for (AbstractTreeEntity<PK> children : node.getChildren()) {
			// With logic delete on, a child whose deleteStatus field, read by reflection, is not
			// false is skipped together with its whole subtree.
			if (this.isLogicDelete() && !Reflections.getFieldValue(children, "deleteStatus").equals(false)) {
				continue;
			}
			// Guards against appending the same id twice if a child turns up more than once during
			// the walk.
			if (notCollected(ids_list, children.getId())) {
				ids.append(children.getId()).append(",");
			}
			getChildrenIds_ext((T) children, ids, ids_list);
		}
		return ids;
	}

	/**
	 * Each ancestor is reloaded through findById from the parent's id, so the walk costs one
	 * lookup per level.
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	private List<String> getParentIds_ext(T node, List<String> ids_list) {
		ids_list.add(String.valueOf(node.getId()));
		if (node.getParent() != null) {
			getParentIds_ext(findById(node.getParent().getId()), ids_list);
		}
		return ids_list;
	}

	/**
	 * 判断 id 是否尚未出现在已收集的 ID 列表中
	 */
	private boolean notCollected(Collection arr, PK id) {
		// Scans linearly over the collected ids, which are stored as Strings, and compares each
		// with equals against id.
		Iterator<PK> itr = arr.iterator();
		if (!arr.isEmpty()) {
			while (itr.hasNext()) {
				String l = (String) itr.next();
				if (l.equals(id)) {
					return false;
				}
			}
		}
		return true;
	}
}
