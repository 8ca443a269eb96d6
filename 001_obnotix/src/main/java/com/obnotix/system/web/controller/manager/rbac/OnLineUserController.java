/*
 * Shows the users currently online as a filtered, paged list and lets an administrator force one
 * user out by user name. The listing asks the user service for online users, and logout goes
 * through the OnLineUserlistener singleton before returning to the previous page.
 */
package com.obnotix.system.web.controller.manager.rbac;

import com.obnotix.core.query.Page;
import com.obnotix.core.query.PropertyFilter;
import com.obnotix.core.web.controller.SimpleController;
import com.obnotix.core.web.listener.OnLineUserlistener;
import com.obnotix.core.web.listener.OnlineUserBindingListener;
import com.obnotix.core.web.utils.orm.JpaWebUtils;
import com.obnotix.rbac.domain.User;
import com.obnotix.rbac.interfaces.IUserService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

/**
 * 在线用户信息<br>
 */
@Controller
@RequestMapping(value= "/manager/rbac/onLineUser/",description="在线用户信息")
public class OnLineUserController extends SimpleController{

	@Autowired
	private IUserService userService;
	
	@Autowired
	private OnlineUserBindingListener onlineUserBindingListener;
	
	/**
	 * 查看在线用户
	 * @param page
	 * @param request
	 * @return
	 */
	@RequestMapping(value= "list",description="查看在线用户")
	public ModelAndView list(Page<User> page,HttpServletRequest request){
		// Filters are built from the request parameters, and the bound page is replaced by the
		// page the service returns.
		List<PropertyFilter> filters = JpaWebUtils.buildPropertyFilters(request);
		page=userService.getOnLineUser(page,filters);
		
		ModelAndView mav=createModelAndView();
		mav.addObject("page", page);
		mav.setViewName("manager/rbac/on-line-user");
		
		return mav;
	}
	
	public void listActiveUsers(Model model){
	}
	
	@RequestMapping(value= "logout",description="注销在线用户")
	public String logout(@RequestParam(value="userName") String userName,HttpServletRequest request){
		// The user is removed by name through the shared listener instance, and doReturn decides
		// where the browser goes next.
		OnLineUserlistener.getInstance().deleteUser(userName, request);
		return doReturn(request);
	}
}
