/*
 * Web controller for the resource tree, built on TreeController and binding roles through
 * RoleListEditor. Before saving, it sorts resources by type. Types "01" and "05" become directory
 * nodes with their execution fields cleared. Other types become leaves, and their match pattern
 * (resString) is derived from executeObject. Type "08" copies executeObject unchanged, while the
 * rest are turned into a leading-slash URL prefix ending in "*".
 */
package com.obnotix.system.web.controller.manager.rbac;

import com.obnotix.core.service.IGeneralTreeService;
import com.obnotix.core.web.controller.TreeController;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.interfaces.IResourceService;
import com.obnotix.rbac.interfaces.IRoleService;
import com.obnotix.system.web.dd.DataDict;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/manager/rbac/resource/", description = "资源信息管理")
public class ResourceController extends
		TreeController<Resource, String> {

	@Autowired
	private IResourceService resourceService;

	@Autowired
	private IRoleService roleService;

	@Autowired
	private RoleListEditor roleListEditor;

	/**
	 * 返回当前service
	 */
	protected IGeneralTreeService<Resource> getDefaultService() {
		return this.resourceService;
	}

	@Override
	protected String getViewPath() {
		return "manager/rbac/resource/";
	}

	@Override
	@InitBinder
	public void initBinder(WebDataBinder wdb) {
		super.initBinder(wdb);
		wdb.registerCustomEditor(Set.class, "roles",
				this.roleListEditor);
	}

	protected Resource getModelById(String id)
			throws Exception {
		if (id != null) {
			return this.resourceService.getResourceById(id);
		}
		return null;
	}

	protected void onEntity(Resource entity, ModelAndView mav,
			HttpServletRequest request) {
		mav.addObject("allRoles", this.roleService.getAllRoleForRight());
	}

	protected void onSave(String parentId, Resource entity,
			ModelAndView modelAndView, HttpServletRequest request)
			throws Exception {
		//权限节点目录
		if (entity.getType().equals("01") || entity.getType().equals("05")) {
			entity.setCategory("M");
			entity.setLeaf(false);
			entity.setExecuteObject(null);
			entity.setResString(null);
			entity.setResType(null);
		} else {
			entity.setCategory("F");
			entity.setLeaf(true);

			if (entity.getType().equals("08")) {
				entity.setResString(entity.getExecuteObject());
			} else {
				// For non-"08" leaves, executeObject must be non-null. A leading "/" is added when
				// it is missing.
				if (entity.getExecuteObject().indexOf("/") == 0) {
					entity.setResString(entity.getExecuteObject());
				} else {
					entity.setResString("/" + entity.getExecuteObject());
				}

				// The path is cut at the last occurrence of the configured suffix, or, if that is
				// absent, at the last "?". For example, assuming the suffix does not occur,
				// "user/list?x=1" becomes "/user/list" and then "/user/list*".
				int cutIndex = entity.getResString()
						.lastIndexOf(DataDict.getString("DEFAULT_URL_SUFFIZ"));
				if (cutIndex != -1) {
					entity.setResString(entity.getResString().substring(0,
							cutIndex));
				} else {
					cutIndex = entity.getResString().lastIndexOf(
							"?");
					if (cutIndex != -1) {
						entity.setResString(entity.getResString().substring(0,
								cutIndex));
					}
				}
				entity.setResString(entity.getResString() + "*");
			}
		}
		entity = this.resourceService.saveResource(parentId, entity,
				entity.getRoleIds());
	}

	protected void onDelete(String nodeId) throws Exception {
		// The node id is wrapped in a one-element array for the batch delete call.
		this.resourceService.deleteResourceByIds(new String[] { nodeId });
	}
}
