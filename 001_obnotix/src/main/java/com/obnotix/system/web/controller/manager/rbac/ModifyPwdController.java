/*
 * Lets the logged-in user change their password and personal details. When a CasUserResourceClient
 * bean exists (it is optional), the password is first changed remotely, and the local change
 * happens only if that call returned HTTP 200. Without the client, the local change always runs.
 * The old-password check likewise goes to the remote client when present and to the local session
 * login otherwise. Profile editing loads the current user, binds request values onto that record
 * and saves it.
 */
package com.obnotix.system.web.controller.manager.rbac;

import com.obnotix.cas.rs.client.CasUserResourceClient;
import com.obnotix.cas.rs.dto.UserDTO;
import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.web.controller.SimpleController;
import com.obnotix.core.web.utils.MemberAuthenticationUtils;
import com.obnotix.rbac.domain.User;
import com.obnotix.rbac.interfaces.ISessionLogin;
import com.obnotix.rbac.interfaces.IUserService;
import com.sun.jersey.api.client.ClientResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * 运营管理用户资料管理<br>
 */
@Controller
@RequestMapping(value = "/manager/rbac/", description = "运营管理用户资料管理")
public class ModifyPwdController extends SimpleController {

	@Autowired
	private IUserService userService;

	@Autowired
	private ISessionLogin sessionLogin;
	
	@Autowired(required=false)
	private CasUserResourceClient casUserResourceClient;

	@RequestMapping(value = "modifyPwd", description = "修改密码界面")
	public String modifyPwd() {
		return "manager/rbac/user/modify-pwd";
	}

	@RequestMapping(value = "submitModifyPwd", description = "修改密码提交")
	public String submitModifyPwd(@RequestParam("oldpassword") String oldpassword, @RequestParam("password") String password,
			RedirectAttributes redirectAttributes, HttpServletRequest request) throws Exception {
		
		// Zero means no remote call was made. Otherwise this holds the HTTP status of the remote
		// response.
		int status = 0;
		//远程认证
		if(null != casUserResourceClient){
			UserDTO userDTO = new UserDTO();
			userDTO.setUsername(MemberAuthenticationUtils.getCurrentUserName(request));
			userDTO.setPassword(oldpassword);
			userDTO.setNewpassword(password);
			ClientResponse clientResponse = casUserResourceClient.changePwd(userDTO);
			status = clientResponse.getStatus();
		}
		
		//本地密码修改
		if (status == 0 || status == 200) {
			sessionLogin.changePwd(MemberAuthenticationUtils.getCurrentUserName(request),
							oldpassword, password);
			AppInfo.getAppInfo().isMisd();
			redirectAttributes.addFlashAttribute("message", "密码修改成功！");
		} else {
			redirectAttributes.addFlashAttribute("message", "密码修改失败！");
		}

		// Redirects back to the form so the flash message is shown there.
		return "redirect:modifyPwd.htm";
	}
	
	@RequestMapping(value = "checkPwd", description = "ajax检查密码")
	@ResponseBody
	public String checkPwd(@RequestParam("oldpassword") String oldpassword,HttpServletRequest request) {
		if(null != casUserResourceClient){
			//远程校验
			try{
				// The remote answer string is returned as-is. Any exception during the call
				// becomes "false".
				return casUserResourceClient.checkPwd(MemberAuthenticationUtils.getCurrentUserName(request),oldpassword);
			}catch(Exception e){
				return "false";
			}
		}else{
			// Local check by current user name. A failed check falls through to the final "false".
			if (sessionLogin.checkPwd(MemberAuthenticationUtils.getCurrentUserName(request),oldpassword)){
				return "true";
			}
		}

		return "false";
	}
	
	/**
	 * 个人资料修改
	 * @return
	 */
	@RequestMapping(value = "modifyUser", description = "修改个人资料界面")
	public ModelAndView modifyUser(HttpServletRequest request)  throws Exception {
		ModelAndView mav = createModelAndView();
		mav.setViewName("manager/rbac/user/modify-user");
		// The record is chosen from the current login, not from a request parameter.
		User user = userService.findById(MemberAuthenticationUtils.getUserId(request));
		mav.addObject("entity",user);
		return mav;
	}

	@SuppressWarnings("unchecked")
	@RequestMapping(value = "submitModifyUser", description = "修改个人资料提交")
	public String submitModifyUser(RedirectAttributes redirectAttributes,
			 HttpServletRequest request, HttpServletResponse response) throws Exception {
		User entity =  userService.findById(MemberAuthenticationUtils.getUserId(request));
		// Request values are bound and validated onto the loaded record before it is saved.
		bindValidateRequestEntity(request,entity);
		entity = userService.save(entity);
		redirectAttributes.addFlashAttribute("message", "成功修改个人资料！");
		return "redirect:modifyUser.htm";
	}
}
