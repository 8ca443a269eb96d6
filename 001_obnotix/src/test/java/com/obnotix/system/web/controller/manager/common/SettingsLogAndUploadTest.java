/*
 * Exercises the manager's settings, login log and upload screens through MockMvc as a logged-in
 * user. System settings are checked in three places: the saved entity, the servlet context
 * attribute that save refreshes, and the main page that reads it. RFID settings are checked per
 * user across two logins. The login log list is read back after a logout and a second login.
 * Uploads are stored on disk under the web root and recorded as rows, and deletion removes both.
 * The editor upload is tried by a member user that the test creates once.
 */
package com.obnotix.system.web.controller.manager.common;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.obnotix.common.config.domain.SystemConfig;
import com.obnotix.common.member.entity.Member;
import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.enums.EMemberState;
import com.obnotix.common.member.service.IMemberDeptService;
import com.obnotix.common.member.service.IMemberService;
import com.obnotix.common.member.service.IMemberUserService;
import com.obnotix.common.sys.entitys.LoginLog;
import com.obnotix.common.upload.service.IUploadFileService;
import com.obnotix.core.query.Page;
import com.obnotix.system.web.WebConstants;
import com.obnotix.test.ContextTestSupport;

import java.io.File;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;

/**
 * System and RFID settings, the login log, uploaded files and the editor upload.
 */
public class SettingsLogAndUploadTest extends ContextTestSupport {

	@Autowired
	private IUploadFileService uploadFileService;
	@Autowired
	private IMemberService memberService;
	@Autowired
	private IMemberDeptService memberDeptService;
	@Autowired
	private IMemberUserService memberUserService;

	@Test
	public void systemSettingsSaveRefreshesTheApplicationAttribute() throws Exception {
		Browser admin = login("admin", "admin");
		// The form is loaded before the post; the save redirects back to the form with a flash
		// message.
		mvc.perform(admin.on(get("/manager/config/system/input.htm"))).andExpect(status().isOk())
				.andExpect(model().attributeExists("entity"));
		mvc.perform(admin.on(post("/manager/config/system/save.htm").param("systemName", "测试平台")))
				.andExpect(redirectedUrl("/manager/config/system/input.htm"))
				.andExpect(flash().attribute("message", "保存成功"));
		// Save replaces the APPLICATION_CONFIG attribute, and the main page shows the new system
		// name from it.
		SystemConfig app = (SystemConfig) wac.getServletContext().getAttribute(WebConstants.APPLICATION_CONFIG);
		assertEquals("测试平台", app.getSystemName());
		mvc.perform(admin.on(get("/manager/main.htm"))).andExpect(content().string(containsString("测试平台")));
	}

	@Test
	public void rfidSettingsAreKeptPerUserAndPutIntoTheSessionAtLogin() throws Exception {
		Browser admin = login("admin", "admin");
		mvc.perform(admin.on(get("/manager/config/rfid/input.htm"))).andExpect(status().isOk());
		// The saved model, connection type and address are rendered by both RFID pages in this
		// session.
		mvc.perform(admin.on(post("/manager/config/rfid/save.htm").param("model", "M900")
				.param("connectType", "NET").param("address", "127.0.0.1:6000")))
				.andExpect(redirectedUrl("/manager/config/rfid/input.htm"));
		mvc.perform(admin.on(get("/manager/rfid/rfidwebnet.htm"))).andExpect(content().string(containsString("M900")));
		mvc.perform(admin.on(get("/manager/rfid/rfidwebjava.htm"))).andExpect(content().string(containsString("NET")));
		// A fresh login of the same user still shows the model, so the settings are stored per
		// user and loaded again at login.
		Browser next = login("admin", "admin");
		mvc.perform(next.on(get("/manager/rfid/rfidwebjava.htm"))).andExpect(content().string(containsString("M900")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void loginLogListsNewestFirstWithAFilter() throws Exception {
		Browser admin = login("admin", "admin");
		// Login, logout and login again give at least three entries for a user name containing
		// "adm"; listed newest first, the second entry is the logout.
		mvc.perform(admin.on(get("/manager/logout.htm")));
		admin = login("admin", "admin");
		MvcResult result = mvc.perform(admin.on(get("/manager/common/log/loginlog/list.htm")
				.param("filter_LIKES_userName", "adm"))).andExpect(status().isOk()).andReturn();
		Page<LoginLog> page = (Page<LoginLog>) result.getModelAndView().getModel().get("page");
		assertTrue(page.getTotalCount() >= 3);
		LoginLog first = page.getResult().get(0), second = page.getResult().get(1);
		assertTrue(first.getId() > second.getId());
		assertEquals("退出", second.getOperation());
	}

	@Test
	public void uploadStoresTheFileAndDeleteRemovesRowAndFile() throws Exception {
		Browser admin = login("admin", "admin");
		mvc.perform(admin.on(get("/manager/common/uploadfile/uploadUI.htm"))).andExpect(status().isOk());
		// A post with no file part returns the prompt asking for a file.
		mvc.perform(admin.on(fileUpload("/manager/common/uploadfile/upload.htm"))).andExpect(
				content().string(containsString("请上传文件")));

		MvcResult done = mvc.perform(admin.on(fileUpload("/manager/common/uploadfile/upload.htm")
				.file(new MockMultipartFile("file", "note.txt", "text/plain", "hello".getBytes()))
				.param("description", "说明"))).andExpect(status().isOk()).andReturn();
		// The stored path is exposed as request attribute "imagepath", lies under
		// /resources/uploadfile/ and is echoed in the response.
		String path = (String) done.getRequest().getAttribute("imagepath");
		assertTrue(path.startsWith("/resources/uploadfile/"));
		assertTrue(done.getResponse().getContentAsString().contains(path));
		File stored = new File(wac.getServletContext().getRealPath(path));
		assertTrue(stored.exists());

		Long id = uploadFileService.findUniqueByProperty("filepath", path).getId();
		// Delete takes the row ids in "fileids" and removes both the file on disk and the row.
		mvc.perform(admin.on(post("/manager/common/uploadfile/delete.htm").param("fileids", id.toString())));
		assertFalse(stored.exists());
		assertEquals(null, uploadFileService.findById(id));
	}

	@Test
	public void uploadRefusesEmptyFileFieldsAndTypesOutsideTheList() throws Exception {
		Browser admin = login("admin", "admin");
		// Two parts with empty names and no bytes still count as no file.
		mvc.perform(admin.on(fileUpload("/manager/common/uploadfile/upload.htm")
				.file(new MockMultipartFile("file", "", null, new byte[0]))
				.file(new MockMultipartFile("other", "", null, new byte[0]))))
				.andExpect(content().string(containsString("请上传文件")));
		long files = uploadFileService.getCount();
		// A .jsp name and a name with no extension are both refused with the file type message,
		// and neither adds a row.
		for (String name : new String[] { "page.jsp", "README" }) {
			mvc.perform(admin.on(fileUpload("/manager/common/uploadfile/upload.htm")
					.file(new MockMultipartFile("file", name, "text/plain", "x".getBytes()))))
					.andExpect(status().isOk()).andExpect(content().string(containsString("文件类型不正确")));
		}
		assertEquals(files, uploadFileService.getCount());
	}

	@Test
	public void editorUploadTakesImagesFromAMemberUserAndRefusesOtherTypes() throws Exception {
		// The member, its department and an enabled member user with an MD5 password are created
		// on the first run only.
		if (memberUserService.findUniqueByProperty("userName", "editor") == null) {
			Member member = new Member();
			member.setFullName("编辑会员");
			member.setState(EMemberState.ENABLE);
			memberService.save(member);
			MemberDept dept = new MemberDept();
			dept.setName("编辑部");
			dept.setCode("EDIT");
			memberDeptService.save(dept);
			MemberUser user = new MemberUser();
			user.setUserName("editor");
			user.setTrueName("编辑");
			user.setPassword(DigestUtils.md5Hex("editor"));
			user.setEnabled(true);
			user.setMember(member);
			user.setDept(dept);
			memberUserService.save(user);
		}
		Browser editor = login("editor", "editor");
		String image = mvc.perform(editor.on(fileUpload("/kindeditor_upload.htm")
				.file(new MockMultipartFile("imgFile", "a.png", "image/png", new byte[] { 1, 2, 3 }))
				.param("fileName", "imgFile"))).andReturn().getResponse().getContentAsString();
		assertTrue(image, image.contains("\"error\":0"));
		// The regex keeps only the url value from the JSON reply. Deleting the file both removes
		// the test output and proves it was written, since delete returns true only when the file
		// existed.
		String url = image.replaceAll(".*\"url\":\"([^\"]+)\".*", "$1");
		assertTrue(new File(wac.getServletContext().getRealPath(url)).delete());

		String exe = mvc.perform(editor.on(fileUpload("/kindeditor_upload.htm")
				.file(new MockMultipartFile("imgFile", "a.exe", "application/octet-stream", new byte[] { 1 }))
				.param("fileName", "imgFile"))).andReturn().getResponse().getContentAsString();
		// An .exe name is refused with error code 1 in the JSON reply.
		assertTrue(exe, exe.contains("\"error\":1"));
	}
}
