/*
 * Web controller for a tree of custom authority nodes. The TreeController base drives the request
 * flow, and this class plugs in the service, view path, record lookup, form preparation, save and
 * delete steps. The "roles" form field is bound into a Set through the injected RoleListEditor.
 * The edit form receives every role assignable to rights, and a save passes the entity's role ids
 * to the authority service. A separate AJAX endpoint reports whether an authority code is unique
 * as the text "true" or "false".
 */
package com.obnotix.system.web.controller.manager.rbac;

import com.obnotix.core.service.IGeneralTreeService;
import com.obnotix.core.web.controller.TreeController;
import com.obnotix.rbac.domain.Authority;
import com.obnotix.rbac.interfaces.IAuthorityService;
import com.obnotix.rbac.interfaces.IRoleService;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/manager/rbac/authority/", description = "自定义权限信息管理")
public class AuthorityController extends
		TreeController<Authority, String> {

	@Autowired
	private IAuthorityService authorityService;

	@Autowired
	private IRoleService roleService;

	@Autowired
	private RoleListEditor roleListEditor;

	/**
	 * 返回当前service
	 */
	protected IGeneralTreeService<Authority> getDefaultService() {
		return this.authorityService;
	}

	@Override
	protected String getViewPath() {
		return "manager/rbac/authority/";
	}

	@Override
	@InitBinder
	public void initBinder(WebDataBinder wdb) {
		// The base binder setup runs first, and then the roles editor is registered only for the
		// Set-typed "roles" property.
		super.initBinder(wdb);
		wdb.registerCustomEditor(Set.class, "roles",
				this.roleListEditor);
	}

	protected Authority getModelById(String id)
			throws Exception {
		// A null id yields null without a service call.
		if (id != null) {
			return this.authorityService.getAuthorityById(id);
		}
		return null;
	}

	protected void onEntity(Authority entity, ModelAndView mav,
			HttpServletRequest request) {
		// A new node, recognised by its null id, starts with an empty category.
		if (entity.getId() == null) {
			entity.setCategory("");
		}
		mav.addObject("allRoles", this.roleService.getAllRoleForRight());
	}

	protected void onSave(String parentId, Authority entity,
			ModelAndView modelAndView, HttpServletRequest request)
			throws Exception {
		// The parent id and the role ids from the bound form are passed along, so the service
		// handles both tree placement and role links.
		entity = this.authorityService.saveAuthority(parentId, entity,
				entity.getRoleIds());
	}

	protected void onDelete(String nodeId) throws Exception {
		// The single node id is wrapped in a one-element array for the batch delete method.
		this.authorityService.deleteAuthorityByIds(new String[] { nodeId });
	}
	
	/**
	 * 校验功能代码是否唯一
	 * 
	 * @param code
	 * @return true 唯一 false 不唯一
	 */
	@RequestMapping(value = "checkAuthorityCode", description = "AJAX权限代码是否唯一")
	@ResponseBody
	public String checkAuthorityCode(@RequestParam("code") String code,
			@RequestParam("orgCode") String orgCode) {
		// The current code (orgCode) is passed with the candidate code, so the service can judge
		// uniqueness relative to the record being edited.
		boolean isUnique = this.authorityService.isAuthorityCodeUnique(code,
				orgCode);
		return (isUnique) ? "true" : "false";
	}
}
