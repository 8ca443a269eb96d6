/*
 * Checks the dictionary lookup service against fixture dictionaries that DictFixtures.load fills
 * before each test through the GA, ZDY and config services; every test then reads only through
 * dictService. The assertions fix the fixture contents they need, such as two ZDY_TEST_LEVEL rows
 * and a GA_TEST_XB with code 1 and exactly one other code.
 */
package com.obnotix.common.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnotix.common.dict.service.IDictConfigService;
import com.obnotix.common.dict.service.IDictGAService;
import com.obnotix.common.dict.service.IDictService;
import com.obnotix.common.dict.service.IDictZDYService;
import com.obnotix.core.entity.BaseDict;
import com.obnotix.core.query.Page;
import com.obnotix.test.ContextTestSupport;
import com.obnotix.test.DictFixtures;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * IDictService (bean "dictService"): lists, lookups and paging by dictionary name and condition.
 */
public class DictServiceTest extends ContextTestSupport {

	@Autowired
	private IDictService dictService;
	@Autowired
	private IDictGAService gaService;
	@Autowired
	private IDictZDYService zdyService;
	@Autowired
	private IDictConfigService configService;

	@Before
	public void dictionaries() {
		// Fills the dictionaries that the tests below read by name.
		DictFixtures.load(gaService, zdyService, configService);
	}

	@Test
	public void listsWithAndWithoutCondition() {
		List<BaseDict> all = dictService.selectByTblNameZdlx("ZDY_TEST_LEVEL");
		assertEquals(2, all.size());
		// The second row has code A as its parent, so the plain list also returns child rows, in
		// the order the service gives them.
		assertEquals("A", all.get(1).getPARENT_DM());

		// The condition is passed on as a raw SQL fragment; only one TEST_KIND row has no parent.
		List<BaseDict> roots = dictService.selectByTblNameZdlxCondition("TEST_KIND", "PARENT_DM IS NULL");
		assertEquals(1, roots.size());
		assertEquals("高", roots.get(0).getMC());
	}

	@Test
	public void unknownDictionaryGivesAnEmptyList() {
		// Unknown names give an empty list, not null, both for plain names and for names with the
		// GA_ prefix.
		assertTrue(dictService.selectByTblNameZdlx("NO_SUCH_DICT").isEmpty());
		assertTrue(dictService.selectByTblNameZdlx("GA_NO_SUCH").isEmpty());
	}

	@Test
	public void lookupsByKey() {
		assertEquals("男", dictService.getValueByDictKey("GA_TEST_XB", "1").getMC());
		// A code missing from the dictionary gives null rather than an exception.
		assertNull(dictService.getValueByDictKey("GA_TEST_XB", "7"));
		assertEquals("高一", dictService.getValueByDictListKey("TEST_KIND", "", "A1").getMC());
	}

	@Test
	public void pagesByCondition() throws Exception {
		Page<BaseDict> page = new Page<BaseDict>();
		// With page size 1 the single match fits on page one; the total counts only rows passing
		// the condition, here every GA_TEST_XB code except 1.
		page.setPageSize(1);
		page = dictService.findDictListByCondition(page, "GA_TEST_XB", null, "DM <> '1'");
		assertEquals(1, page.getTotalCount());
		assertEquals("女", page.getResult().get(0).getMC());
	}
}
