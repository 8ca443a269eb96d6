/*
 * Saves the shared test dictionary rows through the given services at most once per class loader.
 * load is synchronized, so concurrent callers cannot insert the rows twice. loaded becomes true
 * only after every save returns, so a save that throws leaves it false and the next call starts
 * over from the first row.
 */
package com.obnotix.test;

import com.obnotix.common.dict.domain.DictConfig;
import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.common.dict.domain.DictZDY;
import com.obnotix.common.dict.service.IDictConfigService;
import com.obnotix.common.dict.service.IDictGAService;
import com.obnotix.common.dict.service.IDictZDYService;
import com.obnotix.core.entity.BaseDict;

/**
 * Dictionary rows shared by the tests: GA_TEST_XB (1 男, 2 女), ZDY_TEST_LEVEL (A 高 with child A1 高一)
 * and the configured dictionary TEST_KIND over ZDY_TEST_LEVEL.
 */
public final class DictFixtures {
	private static boolean loaded;

	private DictFixtures() {
	}

	public static synchronized void load(IDictGAService ga, IDictZDYService zdy, IDictConfigService config) {
		if (loaded) {
			return;
		}
		// Both GA rows share one ZDLB and differ only in DM, so the pair forms one two-entry
		// dictionary.
		ga.save(fill(new DictGA(), "GA_TEST_XB", "1", "男", null));
		ga.save(fill(new DictGA(), "GA_TEST_XB", "2", "女", null));
		zdy.save(fill(new DictZDY(), "ZDY_TEST_LEVEL", "A", "高", null));
		// The parent "A" is the DM of the row saved just before, which makes A1 a child of A.
		zdy.save(fill(new DictZDY(), "ZDY_TEST_LEVEL", "A1", "高一", "A"));
		DictConfig kind = new DictConfig();
		kind.setDictName("TEST_KIND");
		// The SQL reads the same ZDY rows back by their ZDLB, so TEST_KIND lists exactly the two
		// ZDY_TEST_LEVEL rows saved above.
		kind.setSqlText("SELECT DM, MC, PARENT_DM FROM DICT_ZDY WHERE ZDLB='ZDY_TEST_LEVEL'");
		config.save(kind);
		loaded = true;
	}

	/**
	 * ZDLBMC is given the code itself. The same object is returned so the call can feed straight
	 * into save.
	 */
	private static <T extends BaseDict> T fill(T dict, String zdlb, String dm, String mc, String parent) {
		dict.setZDLB(zdlb);
		dict.setZDLBMC(zdlb);
		dict.setDM(dm);
		dict.setMC(mc);
		dict.setPARENT_DM(parent);
		return dict;
	}
}
