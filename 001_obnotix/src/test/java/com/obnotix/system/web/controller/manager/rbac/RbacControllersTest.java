/*
 * Exercises the rbac management screens through MockMvc, mostly as the admin account, and confirms
 * their effects through the rbac and ACL services. Departments, resources and authorities are
 * saved through their forms and read back by code. The ACL test posts method levels, then requests
 * a MainController page without a session to see its access change. Other tests build users and
 * roles directly in the services, log them in, and check the rights computed at login, the
 * own-profile screens, and the online-user list kept by OnLineUserlistener. Helpers such as
 * rootDeptId rely on the seeded admin account.
 */
package com.obnotix.system.web.controller.manager.rbac;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.common.acl.service.IAclService;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.rbac.domain.Authority;
import com.obnotix.rbac.domain.Dept;
import com.obnotix.rbac.domain.IAcl;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.RoleAcl;
import com.obnotix.rbac.domain.User;
import com.obnotix.rbac.interfaces.IAuthorityService;
import com.obnotix.rbac.interfaces.IDeptService;
import com.obnotix.rbac.interfaces.IResourceService;
import com.obnotix.rbac.interfaces.IRoleService;
import com.obnotix.rbac.interfaces.ISessionLogin;
import com.obnotix.rbac.interfaces.IUserService;
import com.obnotix.core.commons.ClientInfo;
import com.obnotix.core.web.listener.OnLineUserlistener;
import com.obnotix.test.ContextTestSupport;

import java.util.Map;

import javax.servlet.http.HttpSessionEvent;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Departments, resources, authorities, access control, own profile and online users.
 */
public class RbacControllersTest extends ContextTestSupport {

	/**
	 * Services for building fixtures and reading results back; sessionLogin logs users in without
	 * a request so their rights can be inspected.
	 */
	@Autowired
	private IDeptService deptService;
	@Autowired
	private IResourceService resourceService;
	@Autowired
	private IAuthorityService authorityService;
	@Autowired
	private IRoleService roleService;
	@Autowired
	private IUserService userService;
	@Autowired
	private IAclService aclService;
	@Autowired
	private ISessionLogin sessionLogin;

	/**
	 * The admin user's department serves as the root under which the tests hang new departments.
	 */
	private String rootDeptId() {
		return userService.findUniqueByProperty("userName", "admin").getDept().getId();
	}

	private Role role(String name) {
		// Reuses a role already stored under this name and saves a new one only otherwise, so
		// repeated calls do not add a second role with the same name.
		Role role = roleService.findUniqueByProperty("name", name);
		return role != null ? role : roleService.save(newRole(name));
	}

	@Test
	public void deptScreensListLoadCreateSaveUpdateViewSortAndReturn() throws Exception {
		Browser admin = login("admin", "admin");
		String root = rootDeptId(), roleId = role("部门角色").getId();
		mvc.perform(admin.on(get("/manager/rbac/dept/list.htm"))).andExpect(status().isOk());
		// The department tree returned by load.htm is expected to include the root's id.
		mvc.perform(admin.on(get("/manager/rbac/dept/load.htm"))).andExpect(content().string(containsString(root)));
		mvc.perform(admin.on(get("/manager/rbac/dept/create.htm"))).andExpect(model().attributeExists("allRoles"));
		// Saving under the root with one role links both; the saved dept is then read back by its
		// code.
		mvc.perform(admin.on(post("/manager/rbac/dept/save.htm").param("parentId", root).param("id", "")
				.param("name", "财务部").param("code", "CW01").param("roles", roleId))).andExpect(status().isOk());
		Dept saved = deptService.findUniqueByProperty("code", "CW01");
		assertEquals(root, saved.getParent().getId());
		// With a single role, getRoleIds is exactly that role's id.
		assertEquals(roleId, saved.getRoleIds());

		mvc.perform(admin.on(get("/manager/rbac/dept/update.htm").param("id", saved.getId())))
				.andExpect(content().string(containsString("财务部")));
		mvc.perform(admin.on(get("/manager/rbac/dept/view.htm").param("id", saved.getId())))
				.andExpect(content().string(containsString("CW01")));
		// checkCode answers "false" when a new code is already taken, and "true" when the code
		// equals orgCode, the value being edited.
		mvc.perform(admin.on(get("/manager/rbac/dept/checkCode.htm").param("orgCode", "").param("code", "CW01")))
				.andExpect(content().string("false"));
		mvc.perform(admin.on(get("/manager/rbac/dept/checkCode.htm").param("orgCode", "CW01").param("code", "CW01")))
				.andExpect(content().string("true"));
		mvc.perform(admin.on(get("/manager/rbac/dept/sort.htm").param("parentId", root)
				.param("currentId", saved.getId()).param("xh", "1"))).andExpect(model().attributeExists("sortSet"));
		// return.htm redirects to the relative "list.htm".
		mvc.perform(admin.on(get("/manager/rbac/dept/return.htm"))).andExpect(redirectedUrl("list.htm"));
	}

	@Test
	public void deptDeleteRefusesADeptWithChildrenOrUsers() throws Exception {
		Browser admin = login("admin", "admin");
		// The root department holds the admin user, so delete answers with a refusal text
		// containing "不能删除" instead of "true".
		mvc.perform(admin.on(post("/manager/rbac/dept/delete.htm").param("id", rootDeptId())))
				.andExpect(content().string(containsString("不能删除")));
		Dept leaf = new Dept();
		leaf.setName("临时部门");
		leaf.setCode("TMP01");
		// A fresh department with no children or users can be deleted, and the response is "true".
		leaf = deptService.saveDept(rootDeptId(), leaf, null);
		mvc.perform(admin.on(post("/manager/rbac/dept/delete.htm").param("id", leaf.getId())))
				.andExpect(content().string("true"));
		assertNull(deptService.findById(leaf.getId()));
	}

	@Test
	public void resourceSaveTurnsTheExecuteObjectIntoThePatternAndShowsInTheMenu() throws Exception {
		Browser admin = login("admin", "admin");
		mvc.perform(admin.on(get("/manager/rbac/resource/list.htm"))).andExpect(status().isOk());
		// A type "01" resource is a folder: it is stored with category "M", is not a leaf and has
		// no resString.
		mvc.perform(admin.on(post("/manager/rbac/resource/save.htm").param("parentId", "").param("id", "")
				.param("name", "测试目录").param("code", "TESTDIR").param("type", "01")));
		Resource folder = resourceService.findUniqueByProperty("code", "TESTDIR");
		assertEquals("M", folder.getCategory());
		assertFalse(folder.isLeaf());
		assertNull(folder.getResString());

		// A type "02" page's executeObject becomes a pattern: a leading slash is added, the query
		// is dropped and ".htm" becomes "*", so "manager/rbac/onLineUser/list.htm?x=1" is stored
		// as "/manager/rbac/onLineUser/list*".
		mvc.perform(admin.on(post("/manager/rbac/resource/save.htm").param("parentId", folder.getId()).param("id", "")
				.param("name", "测试页面").param("code", "TESTPAGE").param("type", "02")
				.param("executeObject", "manager/rbac/onLineUser/list.htm?x=1")));
		Resource page = resourceService.findUniqueByProperty("code", "TESTPAGE");
		assertEquals("/manager/rbac/onLineUser/list*", page.getResString());
		assertTrue(page.isLeaf());

		// For type "08" the executeObject is stored exactly as given.
		mvc.perform(admin.on(post("/manager/rbac/resource/save.htm").param("parentId", folder.getId()).param("id", "")
				.param("name", "原样对象").param("code", "TESTRAW").param("type", "08")
				.param("executeObject", "raw:object")));
		assertEquals("raw:object", resourceService.findUniqueByProperty("code", "TESTRAW").getResString());

		mvc.perform(admin.on(get("/manager/menu.htm"))).andExpect(content().string(containsString("测试页面")));
		mvc.perform(admin.on(get("/manager/rbac/resource/view.htm").param("id", page.getId())))
				.andExpect(content().string(containsString("测试页面")));
		// Deleting the folder also removes the page beneath it.
		mvc.perform(admin.on(post("/manager/rbac/resource/delete.htm").param("id", folder.getId())))
				.andExpect(content().string("true"));
		assertNull(resourceService.findUniqueByProperty("code", "TESTPAGE"));
	}

	@Test
	public void authoritySaveCheckCodeAndDelete() throws Exception {
		Browser admin = login("admin", "admin");
		mvc.perform(admin.on(get("/manager/rbac/authority/list.htm"))).andExpect(status().isOk());
		// An authority posted with an empty parentId and id is saved as new, then read back by its
		// code.
		mvc.perform(admin.on(post("/manager/rbac/authority/save.htm").param("parentId", "").param("id", "")
				.param("name", "审核权限").param("code", "AUDIT")));
		Authority saved = authorityService.findUniqueByProperty("code", "AUDIT");
		assertNotNull(saved);
		// As with departments, a taken code gives "false" unless it equals orgCode.
		mvc.perform(admin.on(get("/manager/rbac/authority/checkAuthorityCode.htm").param("code", "AUDIT")
				.param("orgCode", ""))).andExpect(content().string("false"));
		mvc.perform(admin.on(get("/manager/rbac/authority/checkAuthorityCode.htm").param("code", "AUDIT")
				.param("orgCode", "AUDIT"))).andExpect(content().string("true"));
		mvc.perform(admin.on(post("/manager/rbac/authority/delete.htm").param("id", saved.getId())))
				.andExpect(content().string("true"));
		assertNull(authorityService.findUniqueByProperty("code", "AUDIT"));
	}

	@Test
	public void aclLevelsRoundTripIntoTheListsAndWhiteOpensAMethodUntilInitOne() throws Exception {
		Browser admin = login("admin", "admin");
		mvc.perform(admin.on(get("/manager/rbac/acl/list.htm"))).andExpect(status().isOk());
		AclClass main = aclService.findUniqueByProperty("fullname",
				"com.obnotix.system.web.controller.manager.MainController");
		AclMethod shortcut = null;
		// The loop does not stop early, so the last method named shortcutMenu is kept.
		for (AclMethod m : main.getMethods()) {
			if (m.getName().equals("shortcutMenu")) {
				shortcut = m;
			}
		}
		mvc.perform(admin.on(get("/manager/rbac/acl/update.htm").param("id", main.getId())))
				.andExpect(content().string(containsString(shortcut.getId())));
		// The white and black lists are keyed by the class full name, a dot and the method name,
		// unlike the right maps, which use no dot.
		String key = main.getFullname() + ".shortcutMenu";
		// The ACL form sends each method id in ids, with that method's level and description under
		// parameters named by the id plus "_level" and "_description".
		mvc.perform(admin.on(post("/manager/rbac/acl/save.htm").param("id", main.getId())
				.param("fullname", main.getFullname()).param("ids", shortcut.getId())
				.param(shortcut.getId() + "_level", "0").param(shortcut.getId() + "_description", "快捷")));
		// Level 0 puts the method on the white list, and the page then opens for a request that
		// carries no session at all.
		assertTrue(aclService.getWhiteList().containsKey(key));
		mvc.perform(get("/manager/shortcut-menu.htm")).andExpect(status().isOk());

		// Moving through level 1 to level 3 takes the method off the white list and puts it on the
		// black list.
		saveLevel(admin, main, shortcut, "1");
		saveLevel(admin, main, shortcut, "3");
		assertFalse(aclService.getWhiteList().containsKey(key));
		assertTrue(aclService.getBlackList().containsKey(key));
		// At level 2, a request with no session is redirected.
		saveLevel(admin, main, shortcut, "2");
		mvc.perform(get("/manager/shortcut-menu.htm")).andExpect(status().is3xxRedirection());

		// At level 0 the page is open again; after initOne on the class, the request without a
		// session is redirected once more.
		saveLevel(admin, main, shortcut, "0");
		mvc.perform(get("/manager/shortcut-menu.htm")).andExpect(status().isOk());
		mvc.perform(admin.on(get("/manager/rbac/acl/initOne.htm").param("id", main.getId())))
				.andExpect(status().is3xxRedirection());
		mvc.perform(get("/manager/shortcut-menu.htm")).andExpect(status().is3xxRedirection());
		// initAll also answers with a redirect, and MainController's entry still exists
		// afterwards.
		mvc.perform(admin.on(get("/manager/rbac/acl/initAll.htm"))).andExpect(status().is3xxRedirection());
		assertNotNull(aclService.findById(main.getId()));
	}

	/** Saves one method's level on the ACL form. */
	private void saveLevel(Browser admin, AclClass aclClass, AclMethod method, String level) throws Exception {
		// Unlike the first save in the ACL test, no description parameter is sent here.
		mvc.perform(admin.on(post("/manager/rbac/acl/save.htm").param("id", aclClass.getId())
				.param("fullname", aclClass.getFullname()).param("ids", method.getId())
				.param(method.getId() + "_level", level)));
	}

	@Test
	public void aUserGetsTheRightsOfItsRoles() throws Exception {
		AclClass main = aclService.findUniqueByProperty("fullname",
				"com.obnotix.system.web.controller.manager.MainController");
		AclMethod menu = null;
		for (AclMethod m : main.getMethods()) {
			if (m.getName().equals("menu")) {
				menu = m;
			}
		}
		// Two roles grant the same menu method with different right codes, and the user holds
		// both.
		Role low = roleService.save(grant(newRole("只读角色"), menu, ERightCode.HAVE_PERMISSION));
		Role high = roleService.save(grant(newRole("管理角色"), menu, ERightCode.ALL_PERMISSION));
		User user = new User();
		user.setUserName("operator");
		user.setTrueName("操作员");
		user.setPassword(DigestUtils.md5Hex("operator"));
		user.setEnabled(true);
		user.setDept(deptService.findById(rootDeptId()));
		user.getRoles().add(low);
		user.getRoles().add(high);
		userService.save(user);

		// The login returns the user with rights gathered from its roles; the menu entry, keyed by
		// the class full name plus "menu", comes out as ALL_PERMISSION rather than
		// HAVE_PERMISSION.
		User logged = (User) sessionLogin.login(new ClientInfo("operator", "operator", "127.0.0.1", null)).getUser();
		Map<String, IAcl> acls = logged.getAclsForRight();
		assertEquals(ERightCode.ALL_PERMISSION, acls.get(main.getFullname() + "menu").getRightCode());
		// A fresh browser login as the same user opens the menu page with no exception in the
		// model.
		mvc.perform(login("operator", "operator").on(get("/manager/menu.htm"))).andExpect(status().isOk())
				.andExpect(model().attributeDoesNotExist("exception"));
	}

	private Role newRole(String name) {
		Role role = new Role();
		role.setName(name);
		role.setEnabled(true);
		return role;
	}

	/**
	 * Adds a RoleAcl linking the role to the method with the given code and returns the role so it
	 * can be passed to save; nothing is stored here.
	 */
	private Role grant(Role role, AclMethod method, ERightCode code) {
		RoleAcl acl = new RoleAcl();
		acl.setRole(role);
		acl.setAclMethod(method);
		acl.setRightCode(code);
		role.getRights().add(acl);
		return role;
	}

	@Test
	public void ownProfileChangesPasswordAndDetails() throws Exception {
		// The user starts with the password "old" and no roles.
		User user = new User();
		user.setUserName("profile");
		user.setTrueName("资料");
		user.setPassword(DigestUtils.md5Hex("old"));
		user.setEnabled(true);
		user.setDept(deptService.findById(rootDeptId()));
		userService.save(user);
		// The first login happens before any role is added; grantAll then attaches a role, and
		// logging in again gives a session for the user with that role.
		Browser browser = login("profile", "old");
		grantAll("profile");
		browser = login("profile", "old");

		mvc.perform(browser.on(get("/manager/rbac/modifyPwd.htm"))).andExpect(status().isOk());
		// checkPwd compares the given old password with the stored one and answers "true" or
		// "false".
		mvc.perform(browser.on(get("/manager/rbac/checkPwd.htm").param("oldpassword", "old"))).andExpect(content().string("true"));
		mvc.perform(browser.on(get("/manager/rbac/checkPwd.htm").param("oldpassword", "bad"))).andExpect(content().string("false"));
		// A wrong old password is refused with "原密码不正确", and the stored hash stays the MD5 of
		// "old".
		mvc.perform(browser.on(post("/manager/rbac/submitModifyPwd.htm").param("oldpassword", "bad")
				.param("password", "new"))).andExpect(content().string(containsString("原密码不正确")));
		assertEquals(DigestUtils.md5Hex("old"), userService.findUniqueByProperty("userName", "profile").getPassword());
		// With the right old password, the new one is stored as its MD5 hex and the browser is
		// sent back to modifyPwd.htm.
		mvc.perform(browser.on(post("/manager/rbac/submitModifyPwd.htm").param("oldpassword", "old")
				.param("password", "new"))).andExpect(redirectedUrl("modifyPwd.htm"));
		assertEquals(DigestUtils.md5Hex("new"), userService.findUniqueByProperty("userName", "profile").getPassword());

		mvc.perform(browser.on(get("/manager/rbac/modifyUser.htm"))).andExpect(content().string(containsString("资料")));
		// Only trueName is posted, and only that field is checked afterwards.
		mvc.perform(browser.on(post("/manager/rbac/submitModifyUser.htm").param("trueName", "新资料")))
				.andExpect(redirectedUrl("modifyUser.htm"));
		assertEquals("新资料", userService.findUniqueByProperty("userName", "profile").getTrueName());
	}

	/** Gives the user every right through one role. */
	private void grantAll(String userName) {
		// One role collects an ALL_PERMISSION RoleAcl for every method of every ACL class found,
		// and it is saved once with all of them.
		Role all = newRole("全部权限");
		for (AclClass c : aclService.findAll()) {
			for (AclMethod m : c.getMethods()) {
				grant(all, m, ERightCode.ALL_PERMISSION);
			}
		}
		all = roleService.save(all);
		// The user is reloaded by name, given the saved role and saved again.
		User user = userService.findUniqueByProperty("userName", userName);
		user.getRoles().add(all);
		userService.save(user);
	}

	@Test
	public void onlineUsersListAndForcedLogout() throws Exception {
		Browser admin = login("admin", "admin");
		mvc.perform(admin.on(get("/manager/rbac/onLineUser/list.htm"))).andExpect(status().isOk())
				.andExpect(content().string(containsString("admin")));
		// On the same session, checkSession answers "false" before the admin is forced out and
		// "true" afterwards.
		mvc.perform(admin.on(get("/manager/common/system/checkSession.htm"))).andExpect(content().string("false"));
		mvc.perform(admin.on(get("/manager/rbac/onLineUser/logout.htm").param("userName", "admin")));
		mvc.perform(admin.on(get("/manager/common/system/checkSession.htm"))).andExpect(content().string("true"));
	}

	@Test
	public void aUserWhoseSessionEndsLeavesTheOnlineList() throws Exception {
		Browser admin = login("admin", "admin");
		// Logging in as admin puts that user name on the list held by the shared
		// OnLineUserlistener instance.
		assertTrue(OnLineUserlistener.getInstance().existUser("admin"));
		// A separate listener object ends the session, yet the user leaves the list read through
		// getInstance, so both listener objects see the same online list.
		new OnLineUserlistener().sessionDestroyed(new HttpSessionEvent(admin.session));
		assertFalse(OnLineUserlistener.getInstance().existUser("admin"));
	}
}
