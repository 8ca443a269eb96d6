/*
 * Administers member users through hand-written actions on SimpleController instead of a generic
 * CRUD base. The list action builds filters from request parameters and defaults the ordering
 * before paging through the service. View, enable, disable and password reset act on one id and
 * report results as a flash "message" before redirecting to the base class's return URL. A
 * BusinessException is turned into that message. The accredit action opens the input form for the
 * admin user of a member.
 */
package com.obnotix.system.web.controller.manager.member;

import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.service.IMemberUserService;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.web.controller.SimpleController;
import com.obnotix.core.web.utils.orm.JpaWebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/manager/member/user/", description = "会员用户信息管理", subsystem = "运营平台")
public class MemberUserController extends SimpleController {

	@Autowired
	private IMemberUserService memberUserService;

	@RequestMapping(value = "list", description = "管理界面")
	public ModelAndView list(Page<MemberUser> page, HttpServletRequest request, HttpServletResponse response) {
		ListPropertyFilter filters = JpaWebUtils.buildPropertyFilters(request);
        // No order, an empty order or "id" are all forced to "id desc", so even an explicit
        // ascending sort by id ends up descending. Example: orderBy=name keeps the caller's order
        // and direction.
        if (page.getOrderBy() == null || "".equals(page.getOrderBy()) || "id".equals(page.getOrderBy())) {
            page.setOrderBy("id");
            page.setOrder("desc");
        }
        page = memberUserService.findPagesByFilters(page, filters);
		ModelAndView modelAndView = createModelAndView();
		modelAndView.addObject("page", page);
		modelAndView.setViewName("manager/member/user/list");
		return modelAndView;
	}
	
	@Override
	@RequestMapping(value = "return", description = "返回", aclLevel = EAclLevel.SESSION)
	public String doReturn(HttpServletRequest request) {
		return super.doReturn(request);
	}

	@RequestMapping(value = "view", description = "查看")
	public String view(@RequestParam("id") String id, HttpServletRequest request, RedirectAttributes redirectAttributes) {
		// An unknown id redirects back with a flash message. Otherwise the entity goes into the
		// request attribute and the view name is returned directly, without a ModelAndView.
		MemberUser entity = memberUserService.findById(id);
		if (entity == null) {
			redirectAttributes.addFlashAttribute("message", "会员用户信息找不到！");
			return getRedirectReturnUrl(request);
		} else {
			request.setAttribute("entity", entity);
			return "manager/member/user/view";
		}
	}

	@RequestMapping(value = "enable", description = "启用")
	public String enable(@RequestParam("id") String id, HttpServletRequest request, RedirectAttributes redirectAttributes) throws Exception {
		try {
			// The success message is added only when the service returns true. A false result
			// redirects with no message, and exceptions other than BusinessException propagate.
			if (memberUserService.startOrStopMemberUser(id, true)) {
				redirectAttributes.addFlashAttribute("message", "会员用户启用成功");
			}
		} catch (BusinessException e) {
			redirectAttributes.addFlashAttribute("message", e.getMessage());
		}
		return getRedirectReturnUrl(request);
	}

	@RequestMapping(value = "disable", description = "停用")
	public String disable(@RequestParam("id") String id, HttpServletRequest request, RedirectAttributes redirectAttributes) throws Exception {
		try {
			if (memberUserService.startOrStopMemberUser(id, false)) {
				redirectAttributes.addFlashAttribute("message", "会员用户停用成功");
			}
		} catch (BusinessException e) {
			redirectAttributes.addFlashAttribute("message", e.getMessage());
		}
		return getRedirectReturnUrl(request);
	}

	@RequestMapping(value = "resetpwd", description = "会员用户密码重置")
	public String resetpwd(@RequestParam("id") String id, HttpServletRequest request, RedirectAttributes redirectAttributes) {
		try {
			// The success message is reached only if passwordReset does not throw a
			// BusinessException.
			memberUserService.passwordReset(id);
			redirectAttributes.addFlashAttribute("message", "密码重置成功!");
		} catch (BusinessException e) {
			redirectAttributes.addFlashAttribute("message", e.getMessage());
		}
		return getRedirectReturnUrl(request);
	}

	/**
	 * Looks up the admin user of the given member and renders the input view with it as "entity"
	 * and a "type" attribute.
	 */
	@RequestMapping(value = "accredit", description = "授权用户")
	public ModelAndView accredit(@RequestParam("id") String memberId, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// memberUserId stays "" when memberId is null, which makes the isEmpty check below skip
		// adding "entity".
		String memberUserId = "";
		if(memberId != null){
			MemberUser memberUser = memberUserService.getAdminUserByMemberId(memberId);
			memberUserId = memberUser.getId();
		}
		ModelAndView modelAndView = createModelAndView();
		modelAndView.setViewName("manager/member/user/input");
		if(!StringUtils.isEmpty(memberUserId)){
			// The admin user is loaded a second time by its id through findById rather than
			// reusing memberUser.
			modelAndView.addObject("entity", memberUserService.findById(memberUserId));
		}
		modelAndView.addObject("type", "type");
		return modelAndView;
	}
}
