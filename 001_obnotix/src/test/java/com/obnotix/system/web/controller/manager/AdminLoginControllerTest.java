/*
 * Drives the manager login flow through MockMvc: start-up initialisation, the login page and its
 * redirects, failed and successful logins, the menus, rights checks and logout. Each user's
 * requests pass through a Browser, from login(...) or new Browser(), and each request is wrapped
 * with on(...). After a login, later requests wrapped by the same Browser reach pages that
 * otherwise redirect to the login page. Row counts taken before and after a step show what that
 * step added. A user without rights is created on the first run only.
 */
package com.obnotix.system.web.controller.manager;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.obnotix.common.acl.service.IAclService;
import com.obnotix.common.sys.service.ILoginLogService;
import com.obnotix.core.web.InitSystemService;
import com.obnotix.core.web.filter.MemcachedSessionFilter;
import com.obnotix.core.web.utils.PrivilegeCheckUtils;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.User;
import com.obnotix.rbac.interfaces.IResourceService;
import com.obnotix.rbac.interfaces.IUserService;
import com.obnotix.system.web.WebConstants;
import com.obnotix.test.ContextTestSupport;

import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Start-up, login, main page and menus, access control and logout.
 */
public class AdminLoginControllerTest extends ContextTestSupport {

	@Autowired
	private IUserService userService;
	@Autowired
	private IResourceService resourceService;
	@Autowired
	private IAclService aclService;
	@Autowired
	private ILoginLogService loginLogService;

	@Test
	public void startUpCreatesTheSupermanMenusAndAclOnceAndSetsApp() {
		// The seeded admin stores the MD5 hex of "admin" as its password and already has a
		// department.
		User admin = userService.findUniqueByProperty("userName", "admin");
		assertEquals(DigestUtils.md5Hex("admin"), admin.getPassword());
		assertNotNull(admin.getDept());
		long users = userService.getCount(), resources = resourceService.getCount(), acls = aclService.getCount();
		assertTrue(resources > 0 && acls > 0);
		assertNotNull(wac.getServletContext().getAttribute(WebConstants.APPLICATION_CONFIG));

		// Running the initialisers a second time must add no users, resources or ACL rows.
		InitSystemService.runInits(wac.getServletContext());
		assertEquals(users, userService.getCount());
		assertEquals(resources, resourceService.getCount());
		assertEquals(acls, aclService.getCount());
	}

	@Test
	public void loginPageRendersAndOtherPagesRedirectToIt() throws Exception {
		mvc.perform(get("/manager/login.htm")).andExpect(status().isOk())
				.andExpect(content().string(containsString("j_username")));
		// An unauthenticated request for the main page is sent to the login page with a
		// redirect_url query.
		mvc.perform(get("/manager/main.htm")).andExpect(status().is3xxRedirection())
				.andExpect(redirectedUrlPattern("/manager/login.htm?redirect_url=*"));
		assertTrue(PrivilegeCheckUtils.checkUrlWhiteList("/manager/loginCheck.htm"));
		// The white list check is not a prefix match: "/manager/" alone is refused even though
		// whitelisted paths begin with it.
		assertFalse("a leading part of a pattern is not on the URL white list",
				PrivilegeCheckUtils.checkUrlWhiteList("/manager/"));
	}

	@Test
	public void wrongPasswordOrEmptyNameReturnsToLoginWithTheMessage() throws Exception {
		Browser browser = new Browser();
		MvcResult wrong = mvc.perform(browser.on(post("/manager/loginCheck.htm")
				.param("j_username", "admin").param("j_password", "nope")))
				.andExpect(redirectedUrl("/manager/login.htm")).andReturn();
		// The failure message travels as a flash attribute and appears on the next login page
		// request from the same Browser.
		String message = (String) wrong.getFlashMap().get("message");
		assertNotNull(message);
		mvc.perform(browser.on(get("/manager/login.htm"))).andExpect(content().string(containsString(message)));

		// An empty user name also returns to the login page with a message.
		mvc.perform(new Browser().on(post("/manager/loginCheck.htm").param("j_username", "")
				.param("j_password", "admin"))).andExpect(redirectedUrl("/manager/login.htm"))
				.andExpect(flash().attributeExists("message"));
	}

	@Test
	public void rightPasswordOpensTheMainPageAndWritesALoginLog() throws Exception {
		long logs = loginLogService.getCount();
		Browser admin = new Browser();
		// The session id before login is kept to show that a successful login issues a new one.
		String before = admin.sid.getValue();
		mvc.perform(admin.on(get("/manager/login.htm")));
		mvc.perform(admin.on(post("/manager/loginCheck.htm").param("j_username", "admin")
				.param("j_password", "admin"))).andExpect(redirectedUrl("/manager/main.htm"));
		assertEquals(logs + 1, loginLogService.getCount());

		mvc.perform(admin.on(get("/manager/main.htm"))).andExpect(status().isOk())
				.andExpect(content().string(containsString("checkSession.htm")));
		assertNotEquals("the login renews the session id", before, admin.sid.getValue());
		// The old id, sent alone as the session cookie, no longer opens the main page.
		mvc.perform(get("/manager/main.htm").cookie(new Cookie(MemcachedSessionFilter.SESSION_ID, before)))
				.andExpect(redirectedUrlPattern("/manager/login.htm?redirect_url=*"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void menusShowTheResourcesOfTheUser() throws Exception {
		Browser admin = login("admin", "admin");
		MvcResult menu = mvc.perform(admin.on(get("/manager/menu.htm"))).andExpect(status().isOk()).andReturn();
		// The menu page exposes "rights", which maps each top resource to a string starting with
		// "[".
		Map<Resource, String> rights = (Map<Resource, String>) menu.getRequest().getAttribute("rights");
		assertTrue(rights.size() > 0);
		Resource top = rights.keySet().iterator().next();
		assertTrue(rights.get(top).startsWith("["));

		// The submenu takes the id of one top resource as mid, and its links end in ".htm".
		mvc.perform(admin.on(get("/manager/submenu.htm").param("mid", top.getId())))
				.andExpect(status().isOk()).andExpect(content().string(containsString(".htm")));
		mvc.perform(admin.on(get("/manager/shortcut-menu.htm"))).andExpect(status().isOk())
				.andExpect(content().string(containsString("<li>")));
	}

	@Test
	public void aUserWithoutTheRightGetsTheErrorPageTheSupermanPasses() throws Exception {
		// The clerk is created only once, in the admin's department with no rights granted here,
		// so the menu gives the error page with an "exception" model attribute.
		if (userService.findUniqueByProperty("userName", "clerk") == null) {
			User clerk = new User();
			clerk.setUserName("clerk");
			clerk.setTrueName("办事员");
			clerk.setPassword(DigestUtils.md5Hex("clerk"));
			clerk.setEnabled(true);
			clerk.setDept(userService.findUniqueByProperty("userName", "admin").getDept());
			userService.save(clerk);
		}
		mvc.perform(login("clerk", "clerk").on(get("/manager/menu.htm")))
				.andExpect(model().attributeExists("exception"))
				.andExpect(content().string(containsString("操作失败")));
		mvc.perform(login("admin", "admin").on(get("/manager/menu.htm")))
				.andExpect(status().isOk()).andExpect(model().attributeDoesNotExist("exception"));
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		Browser admin = login("admin", "admin");
		// After logout the same Browser is redirected to the login page again, so the session is
		// gone.
		mvc.perform(admin.on(get("/manager/logout.htm"))).andExpect(redirectedUrl("/manager/login.htm"));
		mvc.perform(admin.on(get("/manager/main.htm"))).andExpect(status().is3xxRedirection())
				.andExpect(redirectedUrlPattern("/manager/login.htm?redirect_url=*"));
	}
}
