/*
 * Spring repository that gives the tests the generic DAO for TestNote with Long ids.
 */
package com.obnotix.core;

import com.obnotix.core.dao.impl.EntityDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class TestNoteDao extends EntityDaoSupport<TestNote, Long> {
	private static final long serialVersionUID = 1L;
}
