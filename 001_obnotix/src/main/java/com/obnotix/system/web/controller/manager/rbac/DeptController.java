/*
 * Web controller for the department tree, built on the TreeController base with
 * department-specific lookup, form, save and delete steps. Role selection is bound through
 * RoleListEditor and saved with the department. Every saved department is forced into category "M"
 * as a non-leaf node. Delete is an AJAX endpoint that answers "true", "false", or the message of a
 * BusinessException written straight to the response. A code-uniqueness check treats an unchanged
 * code as valid.
 */
package com.obnotix.system.web.controller.manager.rbac;

import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.service.IGeneralTreeService;
import com.obnotix.core.web.controller.TreeController;
import com.obnotix.rbac.domain.Dept;
import com.obnotix.rbac.interfaces.IDeptService;
import com.obnotix.rbac.interfaces.IRoleService;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * 部门管理信息类<br>
 */
@Controller
@RequestMapping(value = "/manager/rbac/dept/", description = "部门信息管理")
public class DeptController extends TreeController<Dept, String> {

	@Autowired
	private IDeptService deptService;

	@Autowired
	private IRoleService roleService;

	@Autowired
	private RoleListEditor roleListEditor;

	/**
	 * 返回当前service
	 */
	protected IGeneralTreeService<Dept> getDefaultService() {
		return deptService;
	}

	@Override
	protected String getViewPath() {
		return "manager/rbac/dept/";
	}

	@Override
	@InitBinder
	public void initBinder(WebDataBinder wdb) {
		super.initBinder(wdb);
		// Only the "roles" property of type Set is converted by the role editor. Other fields keep
		// the base binder's editors.
		wdb.registerCustomEditor(Set.class, "roles", roleListEditor);
	}

	protected Dept getModelById(String id) throws Exception {
		if (id == null)
			return null;
		else {
			return deptService.getDeptById(id);
		}
	}

	protected void onEntity(Dept entity, ModelAndView mav,
			HttpServletRequest request) {
		mav.addObject("allRoles", roleService.getAllRoleForRight());
	}

	protected void onSave(String parentId, Dept entity,
			ModelAndView modelAndView, HttpServletRequest request)
			throws Exception {
		// The category and leaf flag are overwritten on every save, whatever the form sent.
		entity.setCategory("M");
		entity.setLeaf(false);
		entity = deptService.saveDept(parentId, entity, entity.getRoleIds());
	}

	@ResponseBody
	@RequestMapping(value = "delete", description = "删除")
	public String delete(@RequestParam(value = "id") String nodeId,
			RedirectAttributes redirectAttributes, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Success returns the text "true". Any exception other than BusinessException returns
		// "false" and leaves no message.
		try {
			deptService.deleteDeptByIds(new String[] { nodeId });
			return "true";
		} catch (BusinessException e) {
			// The encoding is set before getWriter is called, because the servlet API ignores
			// setCharacterEncoding once the writer has been obtained.
			response.setContentType("text/plain");
			response.setHeader("Cache-Control", "no-cache");
			response.setCharacterEncoding("UTF-8");
			response.getWriter().print(e.getMessage());
			// The body has already been written directly to the response, so the method returns
			// null instead of a value.
			return null;
		} catch (Exception e) {
			return "false";
		}
	}

	@RequestMapping(value = "checkCode", description = "AJAX 部门代码是否唯一")
	@ResponseBody
	public String checkCode(@RequestParam("orgCode") String orgCode,
			@RequestParam("code") String code) {
		// An unchanged code counts as valid without a lookup. For example, orgCode "D01" with code
		// "D01" returns "true", while code "D02" is checked by querying a probe Dept on its "code"
		// property.
		if (code.equals(orgCode))
			return "true";
		else {
			Dept dept = new Dept();
			dept.setCode(code);
			if (deptService.isUnique(dept, "code"))
				return "true";
			else
				return "false";
		}
	}
}
