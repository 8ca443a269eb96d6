/*
 * Integration tests on H2 of the generic DAO and service layer, driven through the dictionary
 * service, a department service, the member department DAO and the TestNote DAO. Fixture
 * dictionaries loaded before each test let the DAO fill TestNote's name fields. Tests cover save,
 * update, physical and logical delete, validation, filtered and ordered paging, uniqueness checks,
 * persistence errors surfacing as BaseException, and how tree nodes keep their parentids, names
 * and depth when saved, moved, renamed or copied.
 */
package com.obnotix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.common.dict.service.IDictConfigService;
import com.obnotix.common.dict.service.IDictGAService;
import com.obnotix.common.dict.service.IDictZDYService;
import com.obnotix.common.member.dao.MemberDeptDao;
import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.PropertyFilter;
import com.obnotix.rbac.domain.Dept;
import com.obnotix.rbac.interfaces.IDeptService;
import com.obnotix.test.ContextTestSupport;
import com.obnotix.test.DictFixtures;

import java.util.Arrays;
import java.util.Collections;

import javax.sql.DataSource;
import javax.validation.ConstraintViolationException;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The core DAO and service layer (JPADaoSupport, EntityDaoSupport, GeneralServiceImpl) on H2.
 */
public class EntityDaoSupportTest extends ContextTestSupport {

	@Autowired
	private TestNoteDao noteDao;
	@Autowired
	private IDictGAService gaService;
	@Autowired
	private IDictZDYService zdyService;
	@Autowired
	private IDictConfigService configService;
	@Autowired
	private IDeptService deptService;
	@Autowired
	private MemberDeptDao memberDeptDao;
	@Autowired
	private DataSource dataSource;

	@Before
	public void dictionaries() {
		// Needed by buildDictFillsNamesByTheDictionaryNameRule, which reads GA_TEST_XB,
		// ZDY_TEST_LEVEL and TEST_KIND.
		DictFixtures.load(gaService, zdyService, configService);
	}

	@Test
	public void saveFindAndDelete() {
		DictGA dict = new DictGA();
		dict.setZDLB("GA_TEST_DEL");
		dict.setZDLBMC("删除");
		dict.setDM("9");
		dict.setMC("九");
		// save returns the entity with its generated id; saving the same instance again updates
		// that row rather than inserting another.
		Long id = gaService.save(dict).getId();
		assertNotNull(id);
		assertEquals("九", gaService.findById(id).getMC());

		dict.setMC("九九");
		gaService.save(dict);
		assertEquals("九九", gaService.findById(id).getMC());

		gaService.deleteById(id);
		// DictGA has no deleteStatus, so deleteById removes the row instead of marking it.
		assertNull("without deleteStatus the row is removed", gaService.findById(id));
	}

	@Test
	public void dictionaryRowWithAnEmptyStatusLoadsAsDisabled() {
		// Written through JDBC, outside the entity mapping, so STATUS can be stored as NULL.
		new JdbcTemplate(dataSource).update("INSERT INTO DICT_GA (ID, DM, MC, ZDLB, ZDLBMC, STATUS)"
				+ " VALUES (990001, 'N', '空', 'GA_TEST_NULL', '空状态', NULL)");
		// A NULL status must read back as false.
		assertFalse(gaService.findById(990001L).isSTATUS());
	}

	@Test
	public void logicalDeleteKeepsTheRowButHidesItFromPages() {
		TestNote note = noteDao.save(new TestNote("logical", null, null, null));
		// TestNote has the business audit fields, so deleteById only sets deleteStatus; findById
		// still returns the row while filtered pages skip it.
		noteDao.deleteById(note.getId());

		assertTrue(noteDao.findById(note.getId()).isDeleteStatus());
		ListPropertyFilter filters = new ListPropertyFilter();
		filters.addFilter("title", "logical", PropertyFilter.MatchType.EQ);
		assertEquals(0, noteDao.findPagesByFilters(new Page<TestNote>(), filters).getTotalCount());
	}

	@Test(expected = ConstraintViolationException.class)
	public void saveValidatesTheEntity() {
		// An empty title breaks @Size(min = 1), and save lets the validation exception through
		// unwrapped.
		noteDao.save(new TestNote("", null, null, null));
	}

	@Test
	public void pagesFilterOrderAndFallBackToTheFirstPage() {
		// Three titles start with page- and are saved out of order, so the sort is really tested.
		for (String t : Arrays.asList("page-b", "page-a", "page-c", "other")) {
			noteDao.save(new TestNote(t, null, null, null));
		}
		Page<TestNote> page = new Page<TestNote>();
		page.setPageSize(2);
		page.setOrderBy("title");
		page.setOrder("desc");
		ListPropertyFilter filters = new ListPropertyFilter();
		filters.add(new PropertyFilter("LIKES_title", "page-"));

		page = noteDao.findPagesByFilters(page, filters);
		assertEquals(3, page.getTotalCount());
		// 3 rows at 2 per page give 2 pages, and descending by title puts page-c then page-b
		// first.
		assertEquals(2, page.getTotalPages());
		assertEquals("page-c", page.getResult().get(0).getTitle());
		assertEquals("page-b", page.getResult().get(1).getTitle());

		// Page 5 is past the last page, so the DAO falls back to page 1 and returns its 2 rows; a
		// new filter list is built for the second query.
		page.setPageNo(5);
		filters = new ListPropertyFilter();
		filters.add(new PropertyFilter("LIKES_title", "page-"));
		page = noteDao.findPagesByFilters(page, filters);
		assertEquals(1, page.getPageNo());
		assertEquals(2, page.getResult().size());
	}

	@Test
	public void isUniqueInTheFormsTheControllersUse() {
		DictGA dict = new DictGA();
		dict.setZDLB("GA_TEST_UNIQ");
		dict.setZDLBMC("唯一");
		dict.setDM("U");
		dict.setMC("唯一");
		Long id = gaService.save(dict).getId();

		// Without an id any row with DM U clashes; with the saved row's id that row itself is
		// excluded.
		assertFalse(gaService.isUnique(null, "DM", "U"));
		assertTrue("its own row does not count", gaService.isUnique(id, "DM", "U"));
		// The map form checks property values directly; no row has DM V.
		assertTrue(gaService.isUnique(null, Collections.<String, Object>singletonMap("DM", "V")));

		DictGA other = new DictGA();
		other.setDM("U");
		other.setZDLB("GA_TEST_UNIQ");
		// The entity form reads the comma-separated properties from the entity, so only the pair
		// DM U with ZDLB GA_TEST_UNIQ clashes.
		assertFalse(gaService.isUnique(other, "DM,ZDLB"));
		other.setZDLB("GA_TEST_OTHER");
		assertTrue(gaService.isUnique(other, "DM,ZDLB"));
	}

	@Test
	public void buildDictFillsNamesByTheDictionaryNameRule() {
		// Codes 2, A and A1 are resolved through three dictionary name forms: a GA_ name, a SELECT
		// statement and a config dictionary name.
		noteDao.save(new TestNote("dict-note", "2", "A", "A1"));
		ListPropertyFilter filters = new ListPropertyFilter();
		filters.addFilter("title", "dict-note", PropertyFilter.MatchType.EQ);
		TestNote note = noteDao.findPagesByFilters(new Page<TestNote>(), filters).getResult().get(0);

		assertEquals("GA_ prefix", "女", note.getSexmc());
		assertEquals("SELECT name", "高", note.getLevelmc());
		assertEquals("DictConfig name", "高一", note.getKindmc());
	}

	@Test(expected = BaseException.class)
	public void deleteOfAMissingRowFails() {
		// No row has id -1.
		gaService.deleteById(-1L);
	}

	@Test(expected = BaseException.class)
	public void removeOfADetachedEntityFails() {
		// The instance save returns is no longer managed, so removing it fails and surfaces as
		// BaseException.
		noteDao.delete(noteDao.save(new TestNote("detached", null, null, null)));
	}

	@Test
	public void logicalDeleteThatCannotUpdateFails() {
		DictGA dict = new DictGA();
		dict.setZDLB("GA_TEST_LOGIC");
		dict.setZDLBMC("逻辑");
		dict.setDM("L");
		dict.setMC("逻辑");
		Long id = gaService.save(dict).getId();
		try {
			gaService.LogicDeleteById(id);
			fail("DictGA has no deleteStatus, so the update cannot run");
		} catch (BaseException expected) {
		}
	}

	@Test(expected = BaseException.class)
	public void invalidUpdateFails() {
		// The unknown property makes the JPQL fail; the DAO reports it as BaseException, as for
		// the query below.
		noteDao.executeUpdate("UPDATE TestNote e SET e.nosuch = 1");
	}

	@Test(expected = BaseException.class)
	public void invalidQueryFails() {
		noteDao.query("SELECT e FROM TestNote e WHERE e.nosuch = 1");
	}

	@Test(expected = BaseException.class)
	public void mergeThatCannotResolveTheParentFails() {
		Dept dept = deptService.saveNode("", dept("合并部门", "MERGE01"));
		// The parent carries an id no department has, so the merge cannot resolve the reference.
		Dept gone = new Dept();
		gone.setId("no-such-dept");
		dept.setParent(gone);
		deptService.save(dept);
	}

	private static Dept dept(String name, String code) {
		Dept dept = new Dept();
		dept.setName(name);
		dept.setCode(code);
		return dept;
	}

	@Test
	public void movingOrRenamingANodeRewritesOnlyItsOwnSubtree() {
		Dept a = deptService.saveNode("", dept("移甲", "MOVA"));
		Dept a1 = deptService.saveNode(a.getId(), dept("移甲一", "MOVA1"));
		Dept b = deptService.saveNode("", dept("移乙", "MOVB"));
		Dept b1 = deptService.saveNode(b.getId(), dept("移乙一", "MOVB1"));

		// Moves b and its subtree under a: a1 keeps its paths while b1 becomes a-b in parentids,
		// 移甲-移乙-移乙一 in names and depth 2, with roots at depth 0.
		deptService.saveNode(a.getId(), deptService.findById(b.getId()));
		assertEquals(a.getId(), deptService.findById(a1.getId()).getParentids());
		assertEquals("移甲-移甲一", deptService.findById(a1.getId()).getNames());
		b1 = deptService.findById(b1.getId());
		assertEquals(a.getId() + "-" + b.getId(), b1.getParentids());
		assertEquals("移甲-移乙-移乙一", b1.getNames());
		assertEquals(2, b1.getDepth());

		a = deptService.findById(a.getId());
		a.setName("移丙");
		// Renaming root a rewrites the names path of every descendant, including the moved b1.
		deptService.saveNode("", a);
		assertEquals("移丙-移乙-移乙一", deptService.findById(b1.getId()).getNames());
	}

	@Test
	public void parentIdZeroAppendsAfterTheOtherRoots() {
		// Parent id 0 also saves a root, and the next root gets the index one past the previous
		// one.
		Dept first = deptService.saveNode("0", dept("根零一", "ROOT01"));
		Dept second = deptService.saveNode("0", dept("根零二", "ROOT02"));
		assertEquals(first.getIndex() + 1, second.getIndex());
	}

	@Test
	public void copyNodeBuildsThePathsUnderTheNewParent() {
		MemberDept p = memberDeptDao.saveNode("", memberDept("复制源"));
		MemberDept c = memberDeptDao.saveNode(p.getId(), memberDept("复制子"));
		memberDeptDao.saveNode(c.getId(), memberDept("复制孙"));
		MemberDept q = memberDeptDao.saveNode("", memberDept("复制目标"));
		MemberDept target = memberDept("复制品");
		// The target gets depth 1 before copying; copyNode puts a copy of c under q and copies c's
		// child below that copy.
		target.setDepth(1);

		memberDeptDao.copyNode(c.getId(), q.getId(), target);
		// q has no other children, so the copy is the first child.
		MemberDept copy = memberDeptDao.findChildrensByPid(q.getId()).get(0);
		assertEquals(q.getId(), copy.getParentids());
		assertEquals("复制目标-复制品", copy.getNames());
		MemberDept grandchild = memberDeptDao.findChildrensByPid(copy.getId()).get(0);
		// The grandchild's paths are rebuilt from q and the copy's new id, not from p and c.
		assertEquals(q.getId() + "-" + copy.getId(), grandchild.getParentids());
		assertEquals("复制目标-复制品-复制孙", grandchild.getNames());
		assertEquals(2, grandchild.getDepth());
	}

	private static MemberDept memberDept(String name) {
		MemberDept dept = new MemberDept();
		dept.setName(name);
		return dept;
	}
}
