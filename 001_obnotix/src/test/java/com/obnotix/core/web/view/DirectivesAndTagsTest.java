/*
 * Renders Velocity templates through the engine taken from the context's VelocityConfig bean, and
 * drives the dictionary JSP tags through a mock page context. The tests check two things: a value
 * written by one loop pass or one use of a tag never shows up in the next, and dictionary text and
 * tag conditions come out HTML-escaped. Before each test the dictionary fixtures are reloaded, so
 * codes such as GA_TEST_XB exist. The template render builds a fresh request for the given URI
 * with the supplied object under "list". The tag render gives the tag a new page context, runs
 * start and end, and reads the UTF-8 response body.
 */
package com.obnotix.core.web.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnotix.common.dict.domain.DictZDY;
import com.obnotix.common.dict.service.IDictConfigService;
import com.obnotix.common.dict.service.IDictGAService;
import com.obnotix.common.dict.service.IDictZDYService;
import com.obnotix.core.web.taglib.jsp.DictListTag;
import com.obnotix.core.web.taglib.jsp.DictSelectTag;
import com.obnotix.core.web.taglib.jsp.DictTreeTag;
import com.obnotix.core.web.taglib.jsp.MultiSelectTag;
import com.obnotix.test.ContextTestSupport;
import com.obnotix.test.DictFixtures;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;

import javax.servlet.jsp.tagext.TagSupport;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.tools.view.ViewToolContext;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.web.servlet.view.velocity.VelocityConfig;

/**
 * The Velocity directives (rendered by the project's engine) and the dictionary JSP tags: no value of one
 * render or tag use reaches the next, and dictionary text and conditions are escaped where they are written.
 */
public class DirectivesAndTagsTest extends ContextTestSupport {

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
	public void dateFormatWritesNothingForANonDateAfterADate() {
		// The second element is a String, not a Date, so its brackets must stay empty; "[2020][]"
		// shows the year from the first pass is not written again. GregorianCalendar months count
		// from zero, so 5 is June.
		assertEquals("[2020][]", render("#foreach($d in $list)[#dateFormat(\"yyyy\", $d)]#end", "/",
				Arrays.asList(new GregorianCalendar(2020, 5, 1).getTime(), "x")));
	}

	@Test
	public void dictPropertyWritesNothingForANullKeyAfterAKey() {
		// A null key following key "1" must give "[]", not the name found for "1" in GA_TEST_XB.
		assertEquals("[男][]", render("#foreach($k in $list)[#dictProperty($k, \"GA_TEST_XB\")]#end", "/",
				Arrays.asList("1", null)));
	}

	@Test
	public void pageConfigOfTheRootPath() {
		// The root path "/" is expected to yield navId "home".
		assertTrue(render("#pageConfig", "/", null).contains("navId:\"home\""));
	}

	@Test
	public void pageConfigOfASinglePathWithoutExtension() {
		// For "/about" the navId is the path segment itself, "about".
		assertTrue(render("#pageConfig", "/about", null).contains("navId:\"about\""));
	}

	@Test
	public void checkboxesPostUnderTheirName() {
		// $none is never put into the context, so it is undefined here; the list holds one Item,
		// and the "id" argument makes its id "7" the submitted value.
		String html = render("#checkboxes(\"deptRoles\", $none, $list, \"name\", \"id\")", "/",
				Collections.singletonList(new Item()));
		assertTrue(html, html.contains("name=\"deptRoles\" value=\"7\""));
	}

	@Test
	public void dictionaryTextIsEscapedInSelects() throws Exception {
		DictZDY mark = new DictZDY();
		mark.setZDLB("ZDY_VIEW_MARK");
		mark.setZDLBMC("标记");
		mark.setDM("m");
		mark.setMC("<b>&\"");
		zdyService.save(mark);
		DictSelectTag tag = new DictSelectTag();
		tag.setDictname("ZDY_VIEW_MARK");
		// The stored name holds <, >, & and a double quote, and each must appear as an entity
		// inside the option, both from the tag and from the #dictSelect directive naming the same
		// dictionary.
		String escaped = "value=\"m\">&lt;b&gt;&amp;&quot;</option>";
		assertTrue(render(tag).contains(escaped));
		assertTrue(render("#dictSelect(\"\", \"k\", \"\", \"ZDY_VIEW_MARK\", \"\", \"\", \"\", \"\", \"\", \"\")", "/",
				null).contains(escaped));
	}

	@Test
	public void reusedDictTagsDeriveTheirIdFromTheCurrentName() throws Exception {
		// Each tag instance is rendered twice with different names; the id is the name with its
		// dot turned into an underscore, and nothing of the first name may survive into the second
		// render.
		for (TagSupport tag : new TagSupport[] { new DictListTag(), new DictTreeTag(), new MultiSelectTag() }) {
			new BeanWrapperImpl(tag).setPropertyValue("name", "a.first");
			render(tag);
			new BeanWrapperImpl(tag).setPropertyValue("name", "a.second");
			String html = render(tag);
			assertTrue(html, html.contains("id=\"a_second\"") && !html.contains("a_first"));
		}
	}

	@Test
	public void dictTagConditionsWithQuotesStayInTheirScriptString() throws Exception {
		for (TagSupport tag : new TagSupport[] { new DictListTag(), new DictTreeTag(), new MultiSelectTag() }) {
			BeanWrapperImpl bean = new BeanWrapperImpl(tag);
			bean.setPropertyValue("name", "k");
			bean.setPropertyValue("dictname", "X");
			// The condition mixes single and double quotes; the expected output escapes each quote
			// with a backslash for the script string and then HTML-encodes it as &#39; or &quot;.
			bean.setPropertyValue("condition", "A='1' AND B=\"2\"");
			String html = render(tag);
			assertTrue(html, html.contains("OnClick('k','kmc','X','A=\\&#39;1\\&#39; AND B=\\&quot;2\\&quot;');\""));
		}
	}

	/** An item of a #checkboxes list. */
	public static class Item {
		String id = "7";
		String name = "甲";
	}

	private String render(String template, String uri, Object list) {
		VelocityEngine engine = wac.getBean(VelocityConfig.class).getVelocityEngine();
		MockHttpServletRequest request = new MockHttpServletRequest(wac.getServletContext(), "GET", uri);
		ViewToolContext context = new ViewToolContext(engine, request, new MockHttpServletResponse(),
				wac.getServletContext());
		// Put even when null, so "list" is always a key in the context.
		context.put("list", list);
		StringWriter out = new StringWriter();
		// "test" is only the log tag Velocity attaches to messages about this template.
		engine.evaluate(context, out, "test", template);
		return out.toString();
	}

	private String render(TagSupport tag) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		MockPageContext page = new MockPageContext(wac.getServletContext(), new MockHttpServletRequest(), response);
		tag.setPageContext(page);
		tag.doStartTag();
		tag.doEndTag();
		// The page writer buffers its output, so it is flushed before the response body is read;
		// without this the string could be empty.
		page.getOut().flush();
		return response.getContentAsString();
	}
}
