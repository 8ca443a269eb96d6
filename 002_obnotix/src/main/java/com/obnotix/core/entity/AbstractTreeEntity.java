/*
 * Base for entities stored as tree nodes. It keeps the code, name, sibling order, depth, leaf flag
 * and the joined ancestor ids and names as columns. Each subclass supplies the id, parent,
 * children, category, executeObject and type through the abstract accessors. Identity rests on
 * getId: equals and hashCode look only at the id, so two loaded copies of one row are equal, while
 * instances without an id are not.
 */
package com.obnotix.core.entity;

import com.obnotix.core.entity.annotations.AnnoField;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.Size;

/**
 * 适用于树形结构 的基类
 */
@MappedSuperclass
public abstract class AbstractTreeEntity<PK_TYPE> extends AbstractGeneralEntity {
   
	/**
	 * 代码
	 */
	@Column(name = "c_code", nullable = true, length = 30)
	@AnnoField(caption = "代码")
	@Size(max=30)
	private String code;
	
	/**
	 * 名称
	 */
	@Column(name = "c_name", nullable = false, length = 255)
	@AnnoField(caption = "名称")
	@Size(min=1, max=255)
	private String name;
	
	/**
	 * 顺序
	 */
	@Column(name = "c_index", nullable = false)
	@AnnoField(caption = "顺序")
	private int index = 0;
	
	/**
	 * 深度
	 */
	@Column(name = "c_depth", nullable = false)
	@AnnoField(caption = "深度")
	private int depth = 0;

	/**
	 * 是否叶子
	 */
	@Column(name = "c_leaf", nullable = false)
	@AnnoField(caption = "是否叶子")
	private boolean leaf;

	/**
	 * 全父节点id
	 */
	@Column(name = "c_parentids", nullable = true, length = 1000)
	@AnnoField(caption = "全父节点id")
	@Size(max=1000)
	private String parentids;
	
	/**
	 * 全父节点name
	 */
	@Column(name = "c_names", nullable = true, length = 1000)
	@AnnoField(caption = "全父节点id")
	@Size(max=1000)
	private String names;

	public abstract PK_TYPE getId();

	public abstract void setId(PK_TYPE id);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public String getParentids() {
		// A null field reads as an empty string here, while the field itself stays null until it
		// is set.
		return parentids ==null? "":parentids;
	}

	public void setParentids(String parentids) {
		this.parentids = parentids;
	}

	public String getNames() {
		// Same null-to-empty rule as getParentids.
		return names==null?"" : names;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public abstract AbstractTreeEntity<PK_TYPE> getParent();

	public abstract void setParent(AbstractTreeEntity<PK_TYPE> parent);

	public abstract Set<AbstractTreeEntity<PK_TYPE>> getChildren();

	public abstract void setChildren(Set<AbstractTreeEntity<PK_TYPE>> children);

	public abstract String getCategory();

	public abstract void setCategory(String category);
	
	public abstract String getExecuteObject();

	public abstract void setExecuteObject(String executeObject);
	
	public abstract String getType();

	public abstract void setType(String type);

	@Override
	@SuppressWarnings("rawtypes")
	public int hashCode() {
		// Before an id is assigned the identity hash is used, so the value returned switches to
		// the id's hash once getId turns non-null.
		if (getId() == null) {
			return super.hashCode();
		}
		return getId().hashCode();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public boolean equals(Object object) {
		// An exact class match is required, so instances of two different subclasses never compare
		// equal, even with the same id.
		if (object == null || !object.getClass().equals(this.getClass())) {
			return false;
		}
		if (object instanceof AbstractTreeEntity) {
			AbstractTreeEntity other = (AbstractTreeEntity) object;

			// A null id makes the result false, even when object is this same instance; otherwise
			// the two ids must be equal.
			if (this.getId() != null && this.getId().equals(other.getId())) {
				return true;
			}
		}
		return false;

	}
	
}
