/*
 * Drives the member-management screens through Spring MockMvc as the admin account, then checks
 * both the rendered pages and the stored entities. Most tests build their fixtures with
 * memberWithAdmin, which saves a member, a department and an admin user tied to both. Requests are
 * wrapped by the Browser that login returns, so they carry that session. Results are read back
 * through the member services to confirm what the controllers stored, such as member state, reset
 * password hashes, role ids and resource patterns. The role-form test also scrapes hidden fields
 * out of the rendered HTML with hidden and posts them back, so it depends on the form's markup.
 */
package com.obnotix.system.web.controller.manager.member;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.common.acl.service.IAclService;
import com.obnotix.common.member.entity.Member;
import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.enums.EMemberState;
import com.obnotix.common.member.service.IMemberDeptService;
import com.obnotix.common.member.service.IMemberResourceService;
import com.obnotix.common.member.service.IMemberRoleService;
import com.obnotix.common.member.service.IMemberService;
import com.obnotix.common.member.service.IMemberUserService;
import com.obnotix.core.commons.ClientInfo;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.rbac.interfaces.ISessionLogin;
import com.obnotix.system.web.dd.DataDict;
import com.obnotix.test.ContextTestSupport;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Members, member users, member roles, member resources and member departments.
 */
public class MemberControllersTest extends ContextTestSupport {

	/**
	 * Services used to build fixtures and to read back what each request stored, apart from the
	 * controllers under test.
	 */
	@Autowired
	private IMemberService memberService;
	@Autowired
	private IMemberUserService memberUserService;
	@Autowired
	private IMemberRoleService memberRoleService;
	@Autowired
	private IMemberResourceService memberResourceService;
	@Autowired
	private IMemberDeptService memberDeptService;
	@Autowired
	private IAclService aclService;
	/**
	 * Logs a member user in directly, without a request, so the rights computed for it can be
	 * inspected.
	 */
	@Autowired
	private ISessionLogin sessionLogin;

	/** A member with a department and an enabled admin user named after it. */
	private MemberUser memberWithAdmin(String name, EMemberState state) {
		// Every derived value embeds name, so distinct names give distinct full names, member
		// numbers, dept codes and user names; for example, "mlist" yields "mlist公司", "mlist-NO"
		// and dept code "mlist".
		Member member = new Member();
		member.setFullName(name + "公司");
		member.setMemberNum(name + "-NO");
		member.setState(state);
		// The member and the department are both saved before the user that points at them.
		memberService.save(member);
		MemberDept dept = new MemberDept();
		dept.setName(name + "部门");
		dept.setCode(name);
		memberDeptService.saveNode(dept);
		MemberUser user = new MemberUser();
		user.setUserName(name);
		user.setTrueName(name);
		// The password is stored as the MD5 hex of the name, so the user can log in with its name
		// as both user name and password, as the role test does for "mrole".
		user.setPassword(DigestUtils.md5Hex(name));
		user.setEnabled(true);
		user.setAdmin(true);
		user.setMember(member);
		user.setDept(dept);
		// Callers read the member and the department back from the user that save returns.
		return memberUserService.save(user);
	}

	@Test
	public void memberListViewAndUniquenessChecks() throws Exception {
		MemberUser user = memberWithAdmin("mlist", EMemberState.UNCERTIFIED);
		String id = user.getMember().getId();
		Browser admin = login("admin", "admin");
		mvc.perform(admin.on(get("/manager/member/member/list.htm").param("filter_LIKES_fullName", "mlist")))
				.andExpect(content().string(containsString("mlist公司")));
		mvc.perform(admin.on(get("/manager/member/member/view.htm").param("id", id)))
				.andExpect(content().string(containsString("mlist-NO")));
		// An unknown id does not fail the request; the controller reports it through a flash
		// message instead.
		mvc.perform(admin.on(get("/manager/member/member/view.htm").param("id", "none")))
				.andExpect(flash().attribute("message", "会员信息找不到！"));
		mvc.perform(admin.on(get("/manager/member/member/update.htm").param("id", id))).andExpect(status().isOk());
		// The uniqueness checks answer a plain "true" or "false": an empty original name with a
		// full name already taken gives "false", while an unused member number gives "true".
		mvc.perform(admin.on(get("/manager/member/member/checkFullName.htm").param("orgFullName", "")
				.param("fullName", "mlist公司"))).andExpect(content().string("false"));
		mvc.perform(admin.on(get("/manager/member/member/memberNum.htm").param("orgMemberNum", "")
				.param("memberNum", "other-NO"))).andExpect(content().string("true"));
		// For each check, the original-value parameter is "org" plus the check name with a capital
		// first letter, so "organizationCode" becomes "orgOrganizationCode"; both values are "X",
		// so the value is unchanged and the check is expected to answer "true".
		for (String check : Arrays.asList("organizationCode", "businessScope", "taxCertificate", "areaTaxCertificate")) {
			String org = "org" + Character.toUpperCase(check.charAt(0)) + check.substring(1);
			mvc.perform(admin.on(get("/manager/member/member/" + check + ".htm").param(org, "X").param(check, "X")))
					.andExpect(content().string("true"));
		}
		mvc.perform(admin.on(get("/manager/member/member/return.htm"))).andExpect(status().is3xxRedirection());
	}

	@Test
	public void memberStatesFollowTheRules() throws Exception {
		// The steps run in this order because each one depends on the state the previous one left:
		// an uncertified member refuses enable, certification allows disable and enable, and after
		// cancel any further change is refused.
		String id = memberWithAdmin("mstate", EMemberState.UNCERTIFIED).getMember().getId();
		Browser admin = login("admin", "admin");
		mvc.perform(admin.on(post("/manager/member/member/enable.htm").param("id", id)))
				.andExpect(flash().attribute("message", "该会员尚未审核认证，不能启用或停用"));
		mvc.perform(admin.on(post("/manager/member/member/certification.htm").param("id", id)
				.param("fullName", "mstate公司"))).andExpect(flash().attribute("message", "审核认证成功!"));
		mvc.perform(admin.on(post("/manager/member/member/disable.htm").param("id", id)))
				.andExpect(flash().attribute("message", "会员停用成功!"));
		mvc.perform(admin.on(post("/manager/member/member/enable.htm").param("id", id)))
				.andExpect(flash().attribute("message", "会员启用成功!"));
		mvc.perform(admin.on(post("/manager/member/member/cancel.htm").param("id", id)))
				.andExpect(flash().attribute("message", "会员注销成功!"));
		mvc.perform(admin.on(post("/manager/member/member/enable.htm").param("id", id)))
				.andExpect(flash().attribute("message", "该会员已注销，不能再改变状态"));
		// The refused enable after cancel leaves the stored state at CANCEL.
		assertEquals(EMemberState.CANCEL, memberService.findById(id).getState());
	}

	@Test
	public void memberUsersViewEnableDisableResetAndAccredit() throws Exception {
		MemberUser user = memberWithAdmin("muser", EMemberState.ENABLE);
		Browser admin = login("admin", "admin");
		mvc.perform(admin.on(get("/manager/member/user/list.htm").param("filter_LIKES_userName", "muser")))
				.andExpect(content().string(containsString("muser")));
		mvc.perform(admin.on(get("/manager/member/user/view.htm").param("id", user.getId())))
				.andExpect(content().string(containsString("muser")));
		mvc.perform(admin.on(get("/manager/member/user/view.htm").param("id", "none")))
				.andExpect(flash().attribute("message", "会员用户信息找不到！"));
		mvc.perform(admin.on(post("/manager/member/user/disable.htm").param("id", user.getId())))
				.andExpect(flash().attribute("message", "会员用户停用成功"));
		// A second disable is refused with a message rather than applied again.
		mvc.perform(admin.on(post("/manager/member/user/disable.htm").param("id", user.getId())))
				.andExpect(flash().attribute("message", "该会员用户已是停用状态"));
		mvc.perform(admin.on(post("/manager/member/user/enable.htm").param("id", user.getId())))
				.andExpect(flash().attribute("message", "会员用户启用成功"));
		mvc.perform(admin.on(post("/manager/member/user/resetpwd.htm").param("id", user.getId())))
				.andExpect(flash().attribute("message", "密码重置成功!"));
		// Reset stores the MD5 hex of the INITIAL_PASSWORD data-dictionary value, the same hashing
		// the fixture uses.
		assertEquals(DigestUtils.md5Hex(DataDict.getString("INITIAL_PASSWORD")),
				memberUserService.findById(user.getId()).getPassword());
		// The accredit screens take the member's id, while the member accredit post below takes
		// the user's id.
		mvc.perform(admin.on(get("/manager/member/user/accredit.htm").param("id", user.getMember().getId())))
				.andExpect(status().isOk()).andExpect(content().string(containsString("授权用户：muser")));

		// The role is saved with a null argument and empty resource and right collections, so only
		// its id matters for accrediting.
		MemberRole role = memberRoleService.saveRole(newRole("授权角色"), null, Collections.<String>emptyList(),
				Collections.<String, ERightCode>emptyMap());
		mvc.perform(admin.on(get("/manager/member/member/accreditUI.htm").param("id", user.getMember().getId())))
				.andExpect(model().attributeExists("allRoles"));
		mvc.perform(admin.on(post("/manager/member/member/accredit.htm").param("id", user.getId())
				.param("roles", role.getId()))).andExpect(flash().attribute("message", "会员权限设置成功！"));
		// With one role granted, the stored role-id string is exactly that role's id.
		assertEquals(role.getId(), memberUserService.findById(user.getId()).getRoleIds());
	}

	/**
	 * Builds an unsaved role with status true; killing the role later is expected to flip it to
	 * false.
	 */
	private MemberRole newRole(String name) {
		MemberRole role = new MemberRole();
		role.setName(name);
		role.setStatus(true);
		return role;
	}

	/**
	 * Looks up an ACL class by its full class name and returns the first of its methods with the
	 * given name, or null when none matches; the class must already be registered.
	 */
	private AclMethod method(String controller, String name) {
		AclClass c = aclService.findUniqueByProperty("fullname", controller);
		for (AclMethod m : c.getMethods()) {
			if (m.getName().equals(name)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void memberRolesSaveResourcesAndRightsAndGiveThemToTheirUsers() throws Exception {
		Browser admin = login("admin", "admin");
		MemberResource resource = new MemberResource();
		resource.setName("订单");
		resource.setCode("ORDER");
		resource.setType("01");
		// The resource is saved with null for the other two arguments; its id is then posted as a
		// checked resource of the new role.
		resource = memberResourceService.saveResource(null, resource, null);
		// The right granted below targets the list method of the rbac DeptController, found
		// through the ACL registry.
		AclMethod dept = method("com.obnotix.system.web.controller.manager.rbac.DeptController", "list");

		mvc.perform(admin.on(get("/manager/member/role/create.htm"))).andExpect(model().attributeExists("treedata", "aclMenu"));
		// The role form sends resources as checkedResourceids and ACL methods as aclids, and it
		// sends each method's right code under a parameter named by that method's id.
		mvc.perform(admin.on(post("/manager/member/role/save.htm").param("id", "").param("name", "下单员")
				.param("checkedResourceids", resource.getId()).param("aclids", dept.getId())
				.param(dept.getId(), "3")));
		// The new role's id is found by its name, then the role is reloaded with getRoleById so
		// its resource ids can be compared.
		MemberRole role = memberRoleService.getRoleById(memberRoleService.findUniqueByProperty("name", "下单员").getId());
		assertEquals(resource.getId(), role.getResourceIds());
		mvc.perform(admin.on(get("/manager/member/role/view.htm").param("id", role.getId())))
				.andExpect(content().string(containsString("下单员")));
		mvc.perform(admin.on(get("/manager/member/role/update.htm").param("id", role.getId())))
				.andExpect(content().string(containsString("\"checked\":true")));
		mvc.perform(admin.on(get("/manager/member/role/list.htm"))).andExpect(content().string(containsString("下单员")));
		mvc.perform(admin.on(get("/manager/member/role/checkRoleName.htm").param("orgName", "").param("name", "下单员")))
				.andExpect(content().string("false"));

		MemberUser user = memberWithAdmin("mrole", EMemberState.ENABLE);
		// saveUser with the role id attaches the role to the fixture user before that user logs
		// in.
		memberUserService.saveUser(user, role.getId());
		// Logging in through ISessionLogin returns the user with its rights computed; "mrole"
		// works as the password because the fixture hashes the name.
		MemberUser logged = (MemberUser) sessionLogin.login(new ClientInfo("mrole", "mrole", "127.0.0.1", null)).getUser();
		// Rights are keyed by the class full name followed directly by the method name with no
		// separator, for example "...rbac.DeptControllerlist".
		assertEquals(ERightCode.ALL_PERMISSION,
				logged.getAclsForRight().get(dept.getAclClass().getFullname() + "list").getRightCode());

		// kill only clears the role's status and keeps the row; delete then removes the row.
		mvc.perform(admin.on(post("/manager/member/role/kill.htm").param("id", role.getId())))
				.andExpect(flash().attribute("message", "停用“下单员”用户成功"));
		assertFalse(memberRoleService.findById(role.getId()).getStatus());
		mvc.perform(admin.on(post("/manager/member/role/delete.htm").param("id", role.getId())));
		assertNull(memberRoleService.findById(role.getId()));
	}

	@Test
	public void aRoleFormShownAgainAfterARefusedSaveStillLeadsBackToTheList() throws Exception {
		Browser admin = login("admin", "admin");
		// back is the list page the form should return to, handed to create.htm as
		// REQUEST_ENCODED_CURRENT_PATH.
		String back = "/manager/member/role/list.htm?pageNo=2";
		String form = mvc.perform(admin.on(get("/manager/member/role/create.htm")
				.param("REQUEST_ENCODED_CURRENT_PATH", back))).andReturn().getResponse().getContentAsString();
		// An empty name is refused and the form is rendered again with errors; the re-rendered
		// form is kept so that its hidden fields can be posted on the next try.
		form = saveRole(admin, form, "").andExpect(model().attributeExists("errors")).andReturn().getResponse()
				.getContentAsString();
		// Posting the hidden fields taken from the refused form, now with a valid name, must still
		// redirect to the page given at first, pageNo included.
		saveRole(admin, form, "改正后的角色").andExpect(redirectedUrl(back));

		// A status value that cannot be bound is reported as "status:格式不正确", and no role is stored
		// under that name.
		mvc.perform(admin.on(post("/manager/member/role/save.htm").param("id", "").param("name", "状态不明的角色")
				.param("status", "abc"))).andExpect(model().attributeExists("errors"))
				.andExpect(content().string(containsString("status:格式不正确")));
		assertNull(memberRoleService.findUniqueByProperty("name", "状态不明的角色"));
	}

	/** Posts the role form as rendered, with the name typed in. */
	private ResultActions saveRole(Browser admin, String form, String name) throws Exception {
		// Only id, name and the two hidden fields are sent; a hidden field missing from the form
		// is sent as an empty string.
		return mvc.perform(admin.on(post("/manager/member/role/save.htm").param("id", "").param("name", name)
				.param("REQUEST_ENCODED_CURRENT_PATH", hidden(form, "REQUEST_ENCODED_CURRENT_PATH"))
				.param("redirect_url", hidden(form, "redirect_url"))));
	}

	private static String hidden(String form, String name) {
		// The name attribute must come directly before value, separated only by whitespace; for
		// name="redirect_url" value="/x" it returns "/x", and without a match it returns an empty
		// string.
		Matcher m = Pattern.compile("name=\"" + name + "\"\\s+value=\"([^\"]*)\"").matcher(form);
		return m.find() ? m.group(1) : "";
	}

	@Test
	public void memberResourcesAndDepartments() throws Exception {
		Browser admin = login("admin", "admin");
		mvc.perform(admin.on(get("/manager/member/resource/list.htm"))).andExpect(status().isOk());
		// Type "02" with an executeObject produces a URL pattern: a leading slash is added and
		// ".htm" becomes "*", so "member/order/list.htm" is stored as "/member/order/list*".
		mvc.perform(admin.on(post("/manager/member/resource/save.htm").param("parentId", "").param("id", "")
				.param("name", "会员订单页").param("code", "MORDER").param("type", "02")
				.param("executeObject", "member/order/list.htm"))).andExpect(status().isOk());
		MemberResource page = memberResourceService.findUniqueByProperty("code", "MORDER");
		assertEquals("/member/order/list*", page.getResString());
		mvc.perform(admin.on(get("/manager/member/resource/load.htm"))).andExpect(content().string(containsString("会员订单页")));
		mvc.perform(admin.on(get("/manager/member/resource/update.htm").param("id", page.getId())))
				.andExpect(content().string(containsString("MORDER")));
		// Delete answers with the plain string "true" rather than a page.
		mvc.perform(admin.on(post("/manager/member/resource/delete.htm").param("id", page.getId())))
				.andExpect(content().string("true"));

		// The department comes from a fresh fixture, so load.htm can be checked for its name.
		MemberDept dept = memberWithAdmin("mdept", EMemberState.ENABLE).getDept();
		mvc.perform(admin.on(get("/manager/member/dept/list.htm"))).andExpect(status().isOk());
		mvc.perform(admin.on(get("/manager/member/dept/load.htm"))).andExpect(content().string(containsString("mdept部门")));
		mvc.perform(admin.on(get("/manager/member/dept/view.htm").param("id", dept.getId())))
				.andExpect(content().string(containsString("mdept部门")));
		// Sorting is requested with an empty parentId and position xh 1; the department must still
		// exist afterwards.
		mvc.perform(admin.on(get("/manager/member/dept/sort.htm").param("parentId", "").param("currentId", dept.getId())
				.param("xh", "1"))).andExpect(status().isOk());
		assertTrue(memberDeptService.getDeptById(dept.getId()) != null);
	}
}
