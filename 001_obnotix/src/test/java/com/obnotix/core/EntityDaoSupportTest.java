package com.obnotix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.common.dict.service.IDictConfigService;
import com.obnotix.common.dict.service.IDictGAService;
import com.obnotix.common.dict.service.IDictZDYService;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.PropertyFilter;
import com.obnotix.test.ContextTestSupport;
import com.obnotix.test.DictFixtures;

import java.util.Arrays;
import java.util.Collections;

import javax.validation.ConstraintViolationException;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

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

	@Before
	public void dictionaries() {
		DictFixtures.load(gaService, zdyService, configService);
	}

	@Test
	public void saveFindAndDelete() {
		DictGA dict = new DictGA();
		dict.setZDLB("GA_TEST_DEL");
		dict.setZDLBMC("删除");
		dict.setDM("9");
		dict.setMC("九");
		Long id = gaService.save(dict).getId();
		assertNotNull(id);
		assertEquals("九", gaService.findById(id).getMC());

		dict.setMC("九九");
		gaService.save(dict);
		assertEquals("九九", gaService.findById(id).getMC());

		gaService.deleteById(id);
		assertNull("without deleteStatus the row is removed", gaService.findById(id));
	}

	@Test
	public void logicalDeleteKeepsTheRowButHidesItFromPages() {
		TestNote note = noteDao.save(new TestNote("logical", null, null, null));
		noteDao.deleteById(note.getId());

		assertTrue(noteDao.findById(note.getId()).isDeleteStatus());
		ListPropertyFilter filters = new ListPropertyFilter();
		filters.addFilter("title", "logical", PropertyFilter.MatchType.EQ);
		assertEquals(0, noteDao.findPagesByFilters(new Page<TestNote>(), filters).getTotalCount());
	}

	@Test(expected = ConstraintViolationException.class)
	public void saveValidatesTheEntity() {
		noteDao.save(new TestNote("", null, null, null));
	}

	@Test
	public void pagesFilterOrderAndFallBackToTheFirstPage() {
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
		assertEquals(2, page.getTotalPages());
		assertEquals("page-c", page.getResult().get(0).getTitle());
		assertEquals("page-b", page.getResult().get(1).getTitle());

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

		assertFalse(gaService.isUnique(null, "DM", "U"));
		assertTrue("its own row does not count", gaService.isUnique(id, "DM", "U"));
		assertTrue(gaService.isUnique(null, Collections.<String, Object>singletonMap("DM", "V")));

		DictGA other = new DictGA();
		other.setDM("U");
		other.setZDLB("GA_TEST_UNIQ");
		assertFalse(gaService.isUnique(other, "DM,ZDLB"));
		other.setZDLB("GA_TEST_OTHER");
		assertTrue(gaService.isUnique(other, "DM,ZDLB"));
	}

	@Test
	public void buildDictFillsNamesByTheDictionaryNameRule() {
		noteDao.save(new TestNote("dict-note", "2", "A", "A1"));
		ListPropertyFilter filters = new ListPropertyFilter();
		filters.addFilter("title", "dict-note", PropertyFilter.MatchType.EQ);
		TestNote note = noteDao.findPagesByFilters(new Page<TestNote>(), filters).getResult().get(0);

		assertEquals("GA_ prefix", "女", note.getSexmc());
		assertEquals("SELECT name", "高", note.getLevelmc());
		assertEquals("DictConfig name", "高一", note.getKindmc());
	}
}
