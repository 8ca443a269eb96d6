/*
 * Manages the tree of member resources by supplying a member resource service and a view path to
 * the generic TreeController. Before each save it normalizes the entity. Types other than "01" and
 * "05" become leaf entries with category "F" and a resString derived from executeObject. The other
 * two types become non-leaf "M" entries with their execute and resource fields cleared. Form
 * binding turns the "roles" field into a Set of roles through MemberRoleListEditor, and deletion
 * passes a single node id to the service.
 */
package com.obnotix.system.web.controller.manager.member;

import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.common.member.service.IMemberResourceService;
import com.obnotix.common.member.service.IMemberRoleService;
import com.obnotix.core.service.IGeneralTreeService;
import com.obnotix.core.web.controller.TreeController;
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
@RequestMapping(value = "/manager/member/resource/", description = "会员资源信息管理")
public class MemberResourceController extends TreeController<MemberResource, String> {

	@Autowired
	private IMemberResourceService memberResourceService;
	@Autowired
	private IMemberRoleService memberRoleService;
	@Autowired
	private MemberRoleListEditor memberRoleListEditor;

	@Override
	protected IGeneralTreeService<MemberResource> getDefaultService() {
		return memberResourceService;
	}

	@Override
	protected String getViewPath() {
		return "manager/member/resource/";
	}

	@Override
	@InitBinder
	public void initBinder(final WebDataBinder binder) {
		super.initBinder(binder);
		// Only the Set-typed "roles" property goes through this editor, converting comma-separated
		// role ids to MemberRole objects and back.
		binder.registerCustomEditor(Set.class, "roles", memberRoleListEditor);
	}

	@Override
	protected MemberResource getModelById(final String id) throws Exception {
		// A null id yields no entity; an empty string is still passed to the service.
		if (id != null) {
			return memberResourceService.getResourceById(id);
		} else {
			return null;
		}
	}

	@Override
	protected void onEntity(MemberResource entity, ModelAndView mav,
			HttpServletRequest request) {
		// Every role from getAllRoleForRight is put in the model as "allRoles" for the role
		// picker.
		mav.addObject("allRoles", memberRoleService.getAllRoleForRight());
	}

	@Override
	protected void onSave(String parentId, MemberResource entity,
			ModelAndView modelAndView, HttpServletRequest request)
			throws Exception {
		// Example: executeObject "member/list?x=1" with a non-"08" leaf type gains a leading
		// slash, giving "/member/list?x=1". If the configured suffix does not occur, it is cut at
		// "?" to "/member/list" and then becomes "/member/list*". Type "08" keeps executeObject
		// verbatim, with no slash, cut or "*".
		if (!entity.getType().equals("01") && !entity.getType().equals("05")) {
			entity.setCategory("F");
			entity.setLeaf(true);
			if (entity.getType().equals("08")) {
				entity.setResString(entity.getExecuteObject());
			} else {
				// indexOf("/") == 0 means the value already starts with a slash, so at most one
				// leading slash is ever added.
				if (entity.getExecuteObject().indexOf("/") == 0) {
					entity.setResString(entity.getExecuteObject());
				} else {
					entity.setResString("/" + entity.getExecuteObject());
				}
				// The cut is at the last occurrence. The "?" cut is tried only when the configured
				// suffix is absent.
				int cutIndex = entity.getResString().lastIndexOf(
						DataDict.getString("DEFAULT_URL_SUFFIZ"));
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
				// The "*" is appended whether or not either cut happened.
				entity.setResString(entity.getResString() + "*");
			}
		} else { // 目录
			entity.setCategory("M");
			entity.setLeaf(false);
			entity.setExecuteObject(null);
			entity.setResString(null);
			entity.setResType(null);
		}
		// Role ids are passed separately from the entity. The returned entity only replaces the
		// local parameter.
		entity = memberResourceService.saveResource(parentId, entity,
				entity.getRoleIds());
	}

	@Override
	protected void onDelete(String nodeId) throws Exception {
		// The single node id is wrapped in a one-element array for the batch delete.
		memberResourceService.deleteResourceByIds(new String[] { nodeId });
	}

}
