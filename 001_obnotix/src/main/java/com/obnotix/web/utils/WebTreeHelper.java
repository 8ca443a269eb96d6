package com.obnotix.web.utils;

import com.obnotix.core.entity.AbstractTreeEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 将树形实体转换为树页面使用的TreeItem
 */
@SuppressWarnings("rawtypes")
public class WebTreeHelper {

	private static final Comparator<AbstractTreeEntity> BY_INDEX = new Comparator<AbstractTreeEntity>() {
		@Override
		public int compare(AbstractTreeEntity a, AbstractTreeEntity b) {
			return a.getIndex() < b.getIndex() ? -1 : (a.getIndex() == b.getIndex() ? 0 : 1);
		}
	};

	/**
	 * The whole tree: the given entities and all their (loaded) children; each node's pId is its
	 * parent's id. Entities met twice are listed once.
	 */
	public static TreeItem getTreeItemFromTreeEntity(Iterator<? extends AbstractTreeEntity> it) {
		return build(it, true, null, false);
	}

	/**
	 * One level, for asynchronous loading: the given children of parentId ("" for the roots).
	 */
	public static TreeItem getTreeItemFromTreeEntity(Iterator<? extends AbstractTreeEntity> it, String parentId) {
		return build(it, false, parentId, false);
	}

	/**
	 * The given children of parentId, with all their descendants when withChildren is set;
	 * open marks the parent nodes as expanded.
	 */
	public static TreeItem getTreeItemFromTreeEntity(Iterator<? extends AbstractTreeEntity> it,
			boolean withChildren, String parentId, boolean open) {
		return build(it, withChildren, parentId, open);
	}

	private static TreeItem build(Iterator<? extends AbstractTreeEntity> it, boolean withChildren,
			String parentId, boolean open) {
		// Siblings are listed by index (stable, so an ordered input keeps its order).
		List<AbstractTreeEntity> entities = new ArrayList<AbstractTreeEntity>();
		while (it.hasNext()) {
			entities.add(it.next());
		}
		Collections.sort(entities, BY_INDEX);
		TreeItem item = new TreeItem();
		for (AbstractTreeEntity entity : entities) {
			String pId = parentId;
			if (pId == null) {
				pId = entity.getParent() == null ? "" : String.valueOf(entity.getParent().getId());
			}
			add(item, entity, pId, withChildren, open);
		}
		return item;
	}

	@SuppressWarnings("unchecked")
	private static void add(TreeItem item, AbstractTreeEntity entity, String pId,
			boolean withChildren, boolean open) {
		String id = String.valueOf(entity.getId());
		Set<AbstractTreeEntity> children = withChildren ? entity.getChildren() : null;
		boolean isParent = !entity.isLeaf() || (children != null && !children.isEmpty());
		if (!item.addNode(id, entity.getName(), pId, isParent, entity.getExecuteObject(), open)) {
			return;
		}
		if (children != null) {
			List<AbstractTreeEntity> sorted = new ArrayList<AbstractTreeEntity>(children);
			Collections.sort(sorted, BY_INDEX);
			for (AbstractTreeEntity child : sorted) {
				add(item, child, id, true, open);
			}
		}
	}
}
