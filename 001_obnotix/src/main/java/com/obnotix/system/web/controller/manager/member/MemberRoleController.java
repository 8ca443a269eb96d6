/*
 * Handles CRUD for member roles on top of CrudController. The edit form gets the whole resource
 * tree as JSON, with the role's resources preselected, plus the role's ACL menu. On save, checked
 * resource ids and per-ACL right codes are read from raw request parameters and handed to saveRole
 * together with the bound entity. Extra endpoints flip a role's active status and answer AJAX
 * name-uniqueness checks with "true" or "false".
 */
package com.obnotix.system.web.controller.manager.member;

import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.service.IMemberResourceService;
import com.obnotix.common.member.service.IMemberRoleService;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.service.IGeneralService;
import com.obnotix.core.web.controller.CrudController;
import com.obnotix.web.utils.WebTreeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/manager/member/role/", description = "会员角色信息管理")
public class MemberRoleController extends CrudController<MemberRole, String> {

	@Autowired
	private IMemberRoleService memberRoleService;
	@Autowired
	private IMemberResourceService memberResourceService;

	@Override
	protected IGeneralService<MemberRole> getDefaultService() {
		return memberRoleService;
	}

	@Override
	protected String getViewPath() {
		return "manager/member/role/";
	}

	@Override
	protected MemberRole getModelById(final String id) {
		// Both null and empty ids yield no entity, so the service is never asked for "".
		if (id != null && !id.isEmpty()) {
			return memberRoleService.getRoleById(id);
		} else {
			return null;
		}
	}

	@Override
	protected void onEntity(final MemberRole entity, ModelAndView mav,
			HttpServletRequest request) {
		// Builds tree items from all resources and their children, then marks the ids in the
		// role's resourceIds as selected before serializing. The entity must be non-null here.
		String jsonstring = WebTreeHelper.getTreeItemFromTreeEntity(
				memberResourceService.getAllResourceAndChildren().iterator())
				.selectItem(entity.getResourceIds()).toJsonString();
		mav.addObject("treedata", jsonstring);
		mav.addObject("aclMenu", memberRoleService.getAclMenu(entity.getId()));
	}

	/**
	 * Left empty, so nothing is added to the page or filters here before listing.
	 */
	@Override
	protected void beforeList(final Page<MemberRole> page,
			final ListPropertyFilter filters, final HttpServletRequest request,
			final HttpServletResponse response) {
	}

	@Override
	protected void onSave(MemberRole entity, ModelAndView modelAndView,
			HttpServletRequest request) throws Exception {
		String checkedResourceids = request
				.getParameter("checkedResourceids");
		List<String> checkedResourceIds = new ArrayList<String>();
		// A missing or empty parameter leaves the list empty. Example: "r1,r2" gives [r1, r2];
		// "r1,,r2" gives [r1, "", r2], because split keeps inner empty tokens and drops only
		// trailing ones.
		if (checkedResourceids != null && !"".equals(checkedResourceids)) {
			String[] checkedResourceByArraytemp = checkedResourceids
					.split(",");
			if (checkedResourceByArraytemp != null
					&& checkedResourceByArraytemp.length > 0) {
				for (String id : checkedResourceByArraytemp) {
					checkedResourceIds.add(id);
				}
			}
		}
		// Each value in "aclids" is itself the name of another request parameter holding that
		// entry's right code. Example: aclids=m1 and m1=<code> maps m1 to
		// ERightCode.getValue(<code>). A repeated aclid overwrites its earlier map entry.
		String[] aclids = request.getParameterValues("aclids");
		Map<String, ERightCode> aclRightCodes = new HashMap<String, ERightCode>();
		if (aclids != null) {
			for (String aclid : aclids) {
				String rightCode = request.getParameter(aclid);
				aclRightCodes.put(aclid, ERightCode.getValue(rightCode));
			}
		}
		// The second argument is always passed as null from this controller.
		memberRoleService.saveRole(entity, null, checkedResourceIds, aclRightCodes);
	}
	
	@Override
    @RequestMapping(value = "view", description = "查看前台所建角色")
    public ModelAndView view(@RequestParam("id") String id, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Fills the model through initEntity, as the edit path does, but renders the "view" page
        // under the role view path.
        ModelAndView modelAndView = createModelAndView();
        initEntity(id, modelAndView, request);
        modelAndView.setViewName(getViewPath() + "view");
        return modelAndView;
    }

	@Override
	protected void onDelete(String id) throws Exception {
		memberRoleService.deleteRoleByIds(new String[] { id });
	}

	@RequestMapping(value = "kill", description = "停用/激活")
	public String kill(@RequestParam("id") final String id, HttpServletRequest request, RedirectAttributes redirectAttributes) throws Exception {
		// Flips the boolean status and saves through the generic save, not saveRole. The flash
		// message is then chosen from the new status.
		MemberRole entity = getEntity(id);
		entity.setStatus(!entity.getStatus());
		memberRoleService.save(entity);

		redirectAttributes.addFlashAttribute("message", (entity.getStatus() ? "激活“" : "停用“") + entity.getName() + "”用户成功");
		return getRedirectReturnUrl(request);
	}

	@RequestMapping(value = "checkRoleName", description = "AJAX 检验角色名是否重复")
	@ResponseBody
	public String checkRoleName(@RequestParam("orgName") String orgName, @RequestParam("name") String name) {
		// The literal strings are returned as the response body. "true" means the name is unique
		// for the given orgName.
		if (memberRoleService.isRoleNameUnique(name, orgName)) {
			return "true";
		} else {
			return "false";
		}
	}
}
