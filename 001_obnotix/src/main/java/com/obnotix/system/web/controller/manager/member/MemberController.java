/*
 * Admin handlers for member companies. They cover a sortable paged list, view and certification
 * pages, certification itself, state changes to enable, disable or cancel, role assignment for a
 * member's admin user, and AJAX uniqueness checks for identifying fields. Most data-changing
 * actions report their outcome as a flash message and redirect to the URL from
 * getRedirectReturnUrl. Request fields are bound onto loaded entities through
 * bindValidateRequestEntity, and the Set-typed "roles" property is converted by roleListEditor.
 */
package com.obnotix.system.web.controller.manager.member;

import com.obnotix.common.member.entity.Member;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.enums.EMemberState;
import com.obnotix.common.member.service.IMemberRoleService;
import com.obnotix.common.member.service.IMemberService;
import com.obnotix.common.member.service.IMemberUserService;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.web.controller.SimpleController;
import com.obnotix.core.web.utils.orm.JpaWebUtils;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.ConstraintViolationException;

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
 * 会员信息 控制器
 * 
 */
@Controller
@RequestMapping(value = "/manager/member/member/", description = "会员信息管理",subsystem="运营平台")
public class MemberController extends SimpleController {
	@Autowired
	private IMemberService memberService;
	@Autowired
	private IMemberUserService memberUserService;
	@Autowired
	private IMemberRoleService memberRoleService;
	/**
	 * Keeps the parent binder setup and adds roleListEditor for the "roles" property of type Set,
	 * so submitted role values go through that editor instead of default Set conversion.
	 */
	@Override
	@InitBinder
	public void initBinder(WebDataBinder wdb) {
		super.initBinder(wdb);
		wdb.registerCustomEditor(Set.class, "roles", roleListEditor);
	}
	/**
	 * The field is declared after initBinder, but Spring injects fields before any request reaches
	 * the binder, so it is set by the time initBinder reads it.
	 */
	@Autowired
	private MemberRoleListEditor roleListEditor;
	
	/**
	 * 列表界面
	 */
	@RequestMapping(value = "list", description = "管理界面")
	public ModelAndView list(Page<Member> page,
			HttpServletRequest request,HttpServletResponse response) {
		ListPropertyFilter filters = JpaWebUtils.buildPropertyFilters(request);
		// Requests that are unsorted or sorted by id fall back to newest first: an orderBy of
		// null, "" or "id" becomes addTime desc. Any other column, such as fullName, keeps the
		// requested order.
		if(page.getOrderBy()==null||"".equals(page.getOrderBy())||"id".equals(page.getOrderBy())){
			page.setOrderBy("addTime");
			page.setOrder("desc");			
		}
		// The service fills the page, and its return value replaces the bound one.
		page = memberService.findPagesByFilters(page, filters);
		ModelAndView modelAndView = createModelAndView();
		modelAndView.addObject("page", page);
		modelAndView.setViewName("manager/member/member/list");
		return modelAndView;
	}
	/**
	 * 返回处理，交由父类完成
	 */
	@Override
	@RequestMapping(value="return",description="返回",aclLevel=EAclLevel.SESSION)
	public String doReturn(HttpServletRequest request) {
		// Overridden to attach this controller's mapping with the SESSION ACL level; the parent
		// does the work.
		return super.doReturn(request);
	}

	@RequestMapping(value = "view", description = "查看")
	public String view(@RequestParam("id") String id,
			HttpServletRequest request,RedirectAttributes redirectAttributes) {
		Member entity = memberService.findById(id);
		// A missing member sends the user back with a message instead of rendering an empty page.
		if (entity == null) {
			redirectAttributes.addFlashAttribute("message", "会员信息找不到！");
			return this.getRedirectReturnUrl(request);
		}
		request.setAttribute("entity", entity);
		// The member's admin user is shown alongside the member; it can be null, a case accreditUI
		// checks for.
		request.setAttribute("user", memberUserService.getAdminUserByMemberId(id));
		return "manager/member/member/view";
	}
	
	@RequestMapping(value = "certification", description = "审核认证",aclLevel=EAclLevel.RESTRICTE)
	public String certification(@RequestParam("id")String id,
			HttpServletRequest request,RedirectAttributes redirectAttributes) {
		Member member = memberService.findById(id);
		// A binding or validation failure only records a message. The certification call below
		// still runs, and any message it adds replaces this one under the same key.
		try {
			this.bindValidateRequestEntity(request, member);
		} catch (ConstraintViolationException e) {
			redirectAttributes.addFlashAttribute("message", "信息绑定有误");
		}
		try {
	    	// When certification returns false, no message is added.
	    	if(memberService.certification(member))
	    		redirectAttributes.addFlashAttribute("message", "审核认证成功!");
		} catch (BusinessException e) {
			redirectAttributes.addFlashAttribute("message", e.getMessage());
		}
		return this.getRedirectReturnUrl(request);
	}
	@RequestMapping(value = "enable", description = "启用")
	public String enable(@RequestParam("id")String id,
		HttpServletRequest request,RedirectAttributes redirectAttributes)throws Exception {
		try {
			// When setMemberState returns false, no message is added and the redirect shows
			// nothing. A BusinessException's text is shown instead. disable and cancel follow the
			// same pattern.
			if(memberService.setMemberState(id, EMemberState.ENABLE))
				redirectAttributes.addFlashAttribute("message", "会员启用成功!");
		} catch (BusinessException e) {
			redirectAttributes.addFlashAttribute("message", e.getMessage());
		}
		return this.getRedirectReturnUrl(request);
	}
	
	@RequestMapping(value = "disable", description = "停用")
	public String disable(@RequestParam("id")String id,
			HttpServletRequest request,RedirectAttributes redirectAttributes) throws Exception {
		try {
			if(memberService.setMemberState(id, EMemberState.DISABLE))
				redirectAttributes.addFlashAttribute("message", "会员停用成功!");
		} catch (BusinessException e) {
			redirectAttributes.addFlashAttribute("message", e.getMessage());
		}
		return this.getRedirectReturnUrl(request);
	}

	@RequestMapping(value = "cancel", description = "注销")
	public String cancel(@RequestParam("id")String id,
			HttpServletRequest request,RedirectAttributes redirectAttributes) throws Exception {
		try {
			if(memberService.setMemberState(id, EMemberState.CANCEL))
				redirectAttributes.addFlashAttribute("message", "会员注销成功!");
		} catch (BusinessException e) {
			redirectAttributes.addFlashAttribute("message", e.getMessage());
		}
		return this.getRedirectReturnUrl(request);
	}
	@RequestMapping(value="accreditUI",description="会员授权设置界面")
	public ModelAndView accreditUI(@RequestParam("id")String id,
			HttpServletRequest request,RedirectAttributes redirectAttributes) throws Exception {
		ModelAndView modelAndView = createModelAndView();
		if(id==null){
			redirectAttributes.addFlashAttribute("message", "会员信息找不到！");
			// The URL from getRedirectReturnUrl becomes the view name, the same target the
			// String-returning handlers return.
			modelAndView.setViewName(this.getRedirectReturnUrl(request));
			return modelAndView;
		}
		// Here id is a member id, and the form edits that member's admin user.
		MemberUser memberUser = memberUserService.getAdminUserByMemberId(id);
		if(memberUser==null){
		   redirectAttributes.addFlashAttribute("message", "会员所属的管理员用户找不到！");
		   modelAndView.setViewName(this.getRedirectReturnUrl(request));
		   return modelAndView;
		}
		// The role choices come from getAllRoleNotInMember; accredit rebuilds the same list when
		// it shows the form again.
		modelAndView.addObject("allRoles", memberRoleService.getAllRoleNotInMember());
		modelAndView.addObject("entity", memberUser);
		modelAndView.setViewName("manager/member/member/accredit");
		return modelAndView;
	}
	@RequestMapping(value="accredit",description="会员授权设置保存")
	public ModelAndView accredit(@RequestParam("id")String id,
			HttpServletRequest request,RedirectAttributes redirectAttributes) throws Exception {
		ModelAndView modelAndView = createModelAndView();
		if(id==null){
			redirectAttributes.addFlashAttribute("message", "会员管理员信息找不到！");
			modelAndView.setViewName(this.getRedirectReturnUrl(request));
			return modelAndView;
		}
		// Unlike accreditUI, this id is looked up as a MemberUser id, so the form must post the
		// admin user's id and not the member's.
		MemberUser entity = memberUserService.findById(id);
		if(entity==null){
			redirectAttributes.addFlashAttribute("message", "会员所属的管理员用户找不到！");
			modelAndView.setViewName(this.getRedirectReturnUrl(request));
			return modelAndView;
		}
		try {
			// Binding and validation run before the save. A ConstraintViolationException skips
			// saveUser and shows the form again.
			this.bindValidateRequestEntity(request, entity);
			// The role ids are read from the entity after binding, so they reflect the submitted
			// choice.
			memberUserService.saveUser(entity,entity.getRoleIds());
			redirectAttributes.addFlashAttribute("message", "会员权限设置成功！");
			modelAndView.setViewName(this.getRedirectReturnUrl(request));
			return modelAndView;
		} catch (ConstraintViolationException e) {
			// The form is rebuilt with the exception as "errors" and the bound entity, with no
			// redirect, so the entered values stay on screen.
			modelAndView.addObject("errors", e);
			modelAndView.addObject("allRoles", memberRoleService.getAllRoleNotInMember());
			modelAndView.addObject("entity", entity);
			modelAndView.setViewName("manager/member/member/accredit");
			return modelAndView;
		}
	}
	@RequestMapping(value = "checkFullName", description = "AJAX 企业全称是否唯一",aclLevel=EAclLevel.SESSION)
	@ResponseBody
	public String checkFullName(@RequestParam("orgFullName") String orgFullName,@RequestParam("fullName") String fullName) {
		// The AJAX checks answer "true" or "false" as plain text. An unchanged value counts as
		// unique: editing a member still named "X" sends orgFullName "X" and fullName "X" and gets
		// "true" with no query. Otherwise a probe Member with only fullName set is passed to
		// isUnique for that property.
		if(fullName.equals(orgFullName)){
			return "true";
		}
		Member member = new Member();
		member.setFullName(fullName);
		if(memberService.isUnique(member, "fullName")){
			return "true";
		}
	   return "false"; 
	}
	@RequestMapping(value = "organizationCode", description = "AJAX 企业全称是否唯一",aclLevel=EAclLevel.SESSION)
	@ResponseBody
	public String organizationCode(@RequestParam("orgOrganizationCode") String orgOrganizationCode,@RequestParam("organizationCode") String organizationCode) {
		// Same pattern as checkFullName, applied to organizationCode.
		if(organizationCode.equals(orgOrganizationCode)){
			return "true";
		}
		Member member = new Member();
		member.setOrganizationCode(organizationCode);
		if(memberService.isUnique(member, "organizationCode")){
			return "true";
		}
	   return "false"; 
	}
	@RequestMapping(value = "businessScope", description = "AJAX 营业执照号是否唯一",aclLevel=EAclLevel.SESSION)
	@ResponseBody
	public String businessScope(@RequestParam("orgBusinessScope") String orgBusinessScope,@RequestParam("businessScope") String businessScope) {
		// Same pattern, applied to businessScope.
		if(businessScope.equals(orgBusinessScope)){
			return "true";
		}
		Member member = new Member();
		member.setBusinessScope(businessScope);
		if(memberService.isUnique(member, "businessScope")){
			return "true";
		}
	   return "false"; 
	}
	@RequestMapping(value = "taxCertificate", description = "AJAX 税务登记证（国）编号是否唯一",aclLevel=EAclLevel.SESSION)
	@ResponseBody
	public String taxCertificate(@RequestParam("orgTaxCertificate") String orgTaxCertificate,@RequestParam("taxCertificate") String taxCertificate) {
		// Same pattern, applied to taxCertificate; areaTaxCertificate and memberNum below follow
		// it as well.
		if(taxCertificate.equals(orgTaxCertificate)){
			return "true";
		}
		Member member = new Member();
		member.setTaxCertificate(taxCertificate);
		if(memberService.isUnique(member, "taxCertificate")){
			return "true";
		}
	   return "false"; 
	}
	@RequestMapping(value = "areaTaxCertificate", description = "AJAX 税务登记号（地）编号是否唯一",aclLevel=EAclLevel.SESSION)
	@ResponseBody
	public String areaTaxCertificate(@RequestParam("orgAreaTaxCertificate") String orgAreaTaxCertificate,@RequestParam("areaTaxCertificate") String areaTaxCertificate) {
		if(areaTaxCertificate.equals(orgAreaTaxCertificate)){
			return "true";
		}
		Member member = new Member();
		member.setAreaTaxCertificate(areaTaxCertificate);
		if(memberService.isUnique(member, "areaTaxCertificate")){
			return "true";
		}
	   return "false"; 
	}
	@RequestMapping(value = "memberNum", description = "AJAX 会员编号是否唯一",aclLevel=EAclLevel.SESSION)
	@ResponseBody
	public String memberNum(@RequestParam("orgMemberNum") String orgMemberNum,@RequestParam("memberNum") String memberNum) {
		if(memberNum.equals(orgMemberNum)){
			return "true";
		}
		Member member = new Member();
		member.setMemberNum(memberNum);
		if(memberService.isUnique(member, "memberNum")){
			return "true";
		}
	   return "false"; 
	}
	@RequestMapping(value = "update", description = "审核页面",aclLevel=EAclLevel.RESTRICTE)
	public String update( @RequestParam("id") String id,HttpServletRequest request,HttpServletResponse response,RedirectAttributes redirectAttributes)throws Exception {
		// Loads the same data as view, including the admin user, but renders the certification
		// template.
		Member entity = memberService.findById(id);
		if (entity == null) {
			redirectAttributes.addFlashAttribute("message", "会员信息找不到！");
			return this.getRedirectReturnUrl(request);
		}
		request.setAttribute("entity", entity);
		request.setAttribute("user", memberUserService.getAdminUserByMemberId(id));
		return "manager/member/member/certification";
		
	}
}
