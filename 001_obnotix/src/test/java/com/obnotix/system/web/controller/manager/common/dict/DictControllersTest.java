/*
 * Covers the dictionary screens through MockMvc and the dictionary JSP tags rendered directly. The
 * three standard dictionaries, GA, GB and ZDY, share one loop: create, save a parent and a child,
 * list, update, view, delete and return. Further tests cover validation, a SQL-backed
 * configuration used as a dictionary name, the list and tree dialogs, and date and select
 * rendering. Before every test the fixtures are loaded, so GA_TEST_XB, TEST_KIND and
 * ZDY_TEST_LEVEL exist. The tag test feeds the tags through request attributes, and render runs a
 * tag against a mock page context over the given request.
 */
package com.obnotix.system.web.controller.manager.common.dict;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.obnotix.common.dict.domain.DictConfig;
import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.common.dict.service.IDictConfigService;
import com.obnotix.common.dict.service.IDictGAService;
import com.obnotix.common.dict.service.IDictGBService;
import com.obnotix.common.dict.service.IDictZDYService;
import com.obnotix.core.service.IGeneralService;
import com.obnotix.core.web.taglib.jsp.DateTag;
import com.obnotix.core.web.taglib.jsp.DictListTag;
import com.obnotix.core.web.taglib.jsp.DictSelectTag;
import com.obnotix.core.web.taglib.jsp.DictTreeTag;
import com.obnotix.core.web.taglib.jsp.MultiSelectTag;
import com.obnotix.core.web.taglib.NavigationTag;
import com.obnotix.core.web.taglib.AclTag;
import com.obnotix.test.ContextTestSupport;
import com.obnotix.test.DictFixtures;

import java.util.Date;

import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

/**
 * Dictionary maintenance screens, selection dialogs, the dictionary directives and the JSP tags.
 */
public class DictControllersTest extends ContextTestSupport {

	@Autowired
	private IDictGAService gaService;
	@Autowired
	private IDictGBService gbService;
	@Autowired
	private IDictZDYService zdyService;
	@Autowired
	private IDictConfigService configService;

	@Before
	public void dictionaries() {
		DictFixtures.load(gaService, zdyService, configService);
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void standardDictionariesListCreateSaveViewAndDelete() throws Exception {
		Browser admin = login("admin", "admin");
		// Each row holds the URL segment, the service behind that screen and a ZDLB code of its
		// own, so the three loops never touch each other's rows.
		Object[][] screens = { { "ga", gaService, "GA_SCREEN" }, { "gb", gbService, "GB_SCREEN" },
				{ "zdy", zdyService, "ZDY_SCREEN" } };
		for (Object[] screen : screens) {
			String base = "/manager/common/dict/" + screen[0] + "/", zdlb = (String) screen[2];
			IGeneralService service = (IGeneralService) screen[1];
			mvc.perform(admin.on(get(base + "create.htm"))).andExpect(status().isOk());
			// An empty id makes save create a new row; parent "01" is saved first, then child
			// "0101" naming it in PARENT_DM.
			mvc.perform(admin.on(post(base + "save.htm").param("id", "").param("ZDLB", zdlb).param("ZDLBMC", "屏幕")
					.param("DM", "01").param("MC", "甲").param("STATUS", "true"))).andExpect(redirectedUrl("list.htm"));
			mvc.perform(admin.on(post(base + "save.htm").param("id", "").param("ZDLB", zdlb).param("ZDLBMC", "屏幕")
					.param("DM", "0101").param("MC", "甲一").param("PARENT_DM", "01")));
			mvc.perform(admin.on(get(base + "list.htm").param("filter_LIKES_ZDLB", zdlb)))
					.andExpect(content().string(containsString("甲一")));
			Object child = service.findUniqueByProperty("DM", "0101");
			// The entity class differs per screen, so the id is read through the bean property
			// descriptor rather than a typed getter.
			Long id = (Long) org.springframework.beans.BeanUtils.getPropertyDescriptor(child.getClass(), "id")
					.getReadMethod().invoke(child);
			mvc.perform(admin.on(get(base + "update.htm").param("id", id.toString())))
					.andExpect(content().string(containsString("甲一")));
			// "甲</" matches only the parent's name followed directly by a closing tag, so the
			// child's view shows its parent's name and not only its own name "甲一".
			mvc.perform(admin.on(get(base + "view.htm").param("id", id.toString())))
					.andExpect(content().string(containsString("甲</")));
			mvc.perform(admin.on(post(base + "delete.htm").param("id", id.toString()))).andExpect(redirectedUrl("list.htm"));
			assertNull(service.findById(id));
			// Return redirects to the list.
			mvc.perform(admin.on(get(base + "return.htm"))).andExpect(redirectedUrl("list.htm"));
		}
	}

	@Test
	public void saveRefusesAnEmptyCodeOrName() throws Exception {
		Browser admin = login("admin", "admin");
		// An empty DM puts "errors" into the model and the page names the DM field; nothing is
		// stored under GA_EMPTY.
		mvc.perform(admin.on(post("/manager/common/dict/ga/save.htm").param("id", "").param("ZDLB", "GA_EMPTY")
				.param("ZDLBMC", "空").param("DM", "").param("MC", "名"))).andExpect(model().attributeExists("errors"))
				.andExpect(content().string(containsString("DM")));
		assertNull(gaService.findUniqueByProperty("ZDLB", "GA_EMPTY"));
	}

	@Test
	public void aSavedConfigurationIsUsableAsADictionaryName() throws Exception {
		Browser admin = login("admin", "admin");
		// The configuration's SQL selects code, name and parent from the GA_TEST_XB rows, so its
		// view renders option 2 with its name.
		mvc.perform(admin.on(post("/manager/common/dict/config/save.htm").param("id", "").param("dictName", "SCREEN_XB")
				.param("sqlText", "SELECT DM, MC, PARENT_DM FROM DICT_GA WHERE ZDLB='GA_TEST_XB'")))
				.andExpect(redirectedUrl("list.htm"));
		DictConfig config = configService.findUniqueByProperty("dictName", "SCREEN_XB");
		mvc.perform(admin.on(get("/manager/common/dict/config/view.htm").param("id", config.getId().toString())))
				.andExpect(content().string(containsString("value=\"2\">女")));
		// Without an id, a name that is already taken is reported as "false".
		mvc.perform(admin.on(get("/manager/common/dict/config/checkDictName.htm").param("orgDictName", "")
				.param("dictName", "SCREEN_XB"))).andExpect(content().string("false"));
		// With the configuration's own id, the same name counts as free and returns "true".
		mvc.perform(admin.on(get("/manager/common/dict/config/checkDictName.htm").param("id", config.getId().toString())
				.param("orgDictName", "").param("dictName", "SCREEN_XB"))).andExpect(content().string("true"));
		mvc.perform(admin.on(get("/manager/common/dict/config/list.htm"))).andExpect(content().string(containsString("SCREEN_XB")));
	}

	@Test
	public void dialogsListPageAndTree() throws Exception {
		Browser admin = login("admin", "admin");
		mvc.perform(admin.on(get("/manager/common/dict/dialog/dictlistmain.htm").param("dictName", "GA_TEST_XB")
				.param("otherCondition", "").param("condition", ""))).andExpect(status().isOk());
		// The condition restricts the dialog query to code 2, so only that name is listed.
		mvc.perform(admin.on(get("/manager/common/dict/dialog/query.htm").param("dictName", "GA_TEST_XB")
				.param("otherCondition", "").param("condition", "DM = '2'"))).andExpect(content().string(containsString("女")))
				.andExpect(content().string(not(containsString("男"))));
		// Tree type 001 lists the level dictionary with node A_A1, and type 002 with the
		// @-delimited condition yields the node named 高一; type 003 gives the error page.
		mvc.perform(admin.on(get("/manager/common/dict/dialog/intoTree.htm").param("treetype", "001")
				.param("dictName", "ZDY_TEST_LEVEL"))).andExpect(model().attribute("nodes", containsString("A_A1")));
		mvc.perform(admin.on(get("/manager/common/dict/dialog/intoTree.htm").param("treetype", "002")
				.param("dictName", "ZDY_TEST_LEVEL").param("condition", "DM=@A1@")))
				.andExpect(model().attribute("nodes", containsString("text:高一")));
		mvc.perform(admin.on(get("/manager/common/dict/dialog/intoTree.htm").param("treetype", "003")
				.param("dictName", "ZDY_TEST_LEVEL"))).andExpect(content().string(containsString("发生错误！")));
	}

	@Test
	public void directivesRenderDictionaryNamesSelectsAndDates() throws Exception {
		// The GA row with code 2 is the parent of a new dated row, whose XGSJ must appear on its
		// view page as yyyy-MM-dd.
		DictGA ga = gaService.findUniqueByProperty("DM", "2");
		DictGA dated = new DictGA();
		dated.setZDLB("GA_TEST_DATED");
		dated.setZDLBMC("日期");
		dated.setDM("D");
		dated.setMC("带日期");
		dated.setPARENT_DM("2");
		dated.setXGSJ(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-12-01"));
		gaService.save(dated);
		Browser admin = login("admin", "admin");
		mvc.perform(admin.on(get("/manager/common/dict/ga/view.htm").param("id", dated.getId().toString())))
				.andExpect(content().string(containsString("2026-12-01")));
		// The update page of the code 2 row contains a select element.
		mvc.perform(admin.on(get("/manager/common/dict/ga/update.htm").param("id", ga.getId().toString())))
				.andExpect(content().string(containsString("<select")));
	}

	@Test
	public void jspTagsRenderWithDictionaryRows() throws Exception {
		// The tags read their values from request attributes named by value; the navigation tag
		// reads the current_navigation_name parameter.
		MockHttpServletRequest request = new MockHttpServletRequest(wac.getServletContext());
		request.setAttribute("sex", "2");
		request.setAttribute("level", "A1");
		request.setAttribute("day", new Date(0));
		request.setParameter("current_navigation_name", "字典");
		DictSelectTag select = new DictSelectTag();
		select.setName("sex");
		select.setValue("sex");
		select.setDictname("GA_TEST_XB");
		assertTrue(render(select, request).contains("selected"));
		DictListTag list = new DictListTag();
		list.setName("level");
		list.setValue("level");
		list.setDictname("TEST_KIND");
		assertTrue(render(list, request).contains("高一"));
		DictTreeTag tree = new DictTreeTag();
		tree.setName("level");
		tree.setValue("level");
		tree.setDictname("ZDY_TEST_LEVEL");
		assertTrue(render(tree, request).contains("dictTreeOnClick"));
		MultiSelectTag multi = new MultiSelectTag();
		multi.setName("level");
		multi.setValue("level");
		multi.setDictname("ZDY_TEST_LEVEL");
		assertTrue(render(multi, request).contains("MultiSelectOnClick"));
		DateTag date = new DateTag();
		date.setName("day");
		date.setFormat("yyyy");
		// Date(0) is the epoch instant; with pattern yyyy the expected text is "1970".
		assertEquals("1970", render(date, request).trim());
		NavigationTag navigation = new NavigationTag();
		navigation.setName("查询");
		// The current navigation name and the tag's name are joined by an arrow written as
		// "--&gt;".
		assertTrue(render(navigation, request).contains("字典--&gt;查询"));
		AclTag acl = new AclTag();
		acl.setAction("list");
		acl.setPageContext(new MockPageContext(wac.getServletContext(), request, new MockHttpServletResponse()));
		// This request has no logged-in user set up, and the ACL tag is expected to skip its body.
		assertEquals(Tag.SKIP_BODY, acl.doStartTag());
	}

	/**
	 * This matches the template-free render of the directives test, except that the caller
	 * supplies the request.
	 */
	private String render(TagSupport tag, MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		MockPageContext page = new MockPageContext(wac.getServletContext(), request, response);
		tag.setPageContext(page);
		tag.doStartTag();
		tag.doEndTag();
		page.getOut().flush();
		return response.getContentAsString();
	}
}
