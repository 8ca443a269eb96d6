/*
 * JPA tree node for a member's department in MEMBER_DEPT. It links each department to its parent
 * through parent_id and exposes its children, ordered by index, through the generic
 * AbstractTreeEntity accessors.
 */
package com.obnotix.common.member.entity;

import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.entity.StringIdTreeEntity;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * 会员部门
 */
@Entity
@Table(name = "MEMBER_DEPT")
public class MemberDept extends StringIdTreeEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 上级
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "parent_id")
	private MemberDept parent;

	/**
	 * 下级
	 */
	@OneToMany(mappedBy = "parent")
	@OrderBy("index")
	private Set<MemberDept> children = new LinkedHashSet<MemberDept>();

	@Override
	public MemberDept getParent() {
		return parent;
	}

	@Override
	public void setParent(AbstractTreeEntity<String> parent) {
		// The cast throws ClassCastException for any other tree entity type, so only MemberDept
		// parents can be set; null passes through.
		this.parent = (MemberDept) parent;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Set<AbstractTreeEntity<String>> getChildren() {
		// Returns the mapped set itself through a raw cast, so callers must add only MemberDept
		// instances.
		return (Set) children;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setChildren(Set<AbstractTreeEntity<String>> children) {
		// Children are the inverse side: parent_id is written only from each child's parent field,
		// so replacing this set alone changes no rows.
		this.children = (Set) children;
	}
}
