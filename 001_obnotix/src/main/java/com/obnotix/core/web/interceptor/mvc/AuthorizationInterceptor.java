/*
 * Spring MVC interceptor that decides, before each handler runs, whether the request may proceed.
 * preHandle first records an encoded return path on the request. It then applies checks in a fixed
 * order: a URL whitelist, a pass for handlers that are not HandlerMethods, and a method whitelist.
 * For logged-on users it then checks a method blacklist, a session list and finally a privilege
 * check. Passing returns true, a refused logged-on user gets a PermissionDeniedException, and a
 * user who is not logged on is handed to ReturnPathUtils' login handling with false returned;
 * postHandle and afterCompletion do nothing.
 */
package com.obnotix.core.web.interceptor.mvc;

import com.obnotix.core.web.exception.PermissionDeniedException;
import com.obnotix.core.web.utils.MemberAuthenticationUtils;
import com.obnotix.core.web.utils.PrivilegeCheckUtils;
import com.obnotix.web.utils.ReturnPathUtils;
import com.obnotix.web.utils.UrlUtils;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class AuthorizationInterceptor implements HandlerInterceptor {
	private static final Log logger = LogFactory.getLog(AuthorizationInterceptor.class);
	
	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
        //设置请求返回的路径参数
        request.setAttribute("REQUEST_ENCODED_CURRENT_PATH", ReturnPathUtils.makeReturnPathDefaultUseCurrentRequestURI(request, null));
		
		// The URL whitelist is checked before anything else, so whitelisted URLs skip the login
		// check entirely.
		String requestURI = UrlUtils.buildRequestUrl(request);
		//判断是否在白名单URL中，如果是过去方法权限判断，直接通过
		if(PrivilegeCheckUtils.checkUrlWhiteList(requestURI)){
			// Calling getSession() in these messages creates a session when none exists, but only
			// while debug logging is on.
			if(logger.isDebugEnabled()){
				logger.debug(request.getSession().getId()+":请求的["+requestURI+"]在全局白名单！");
			}
			return true;
		}
		
		// Handlers that are not HandlerMethods are let through without any method check.
		if (handler instanceof HandlerMethod) {
			if(logger.isDebugEnabled()){
				logger.debug(request.getSession().getId()+":进入方法拦截！");
			}
			HandlerMethod handlerMethod = (HandlerMethod) handler;
			// Get the bean and method
			Object actionBean = handlerMethod.getBean();

			Method actionMethod = handlerMethod.getMethod();
			// Set before any method check, so it is on the request whichever branch follows.
			request.setAttribute("fullClassName", actionBean.getClass().getName());
			//判断是否在白名单方法中，如果是过去URL判断，直接通过
			if(PrivilegeCheckUtils.checkMethodWhiteList(actionBean.getClass().getName(), actionMethod.getName(), request)){
				if(logger.isDebugEnabled()){
					logger.debug(request.getSession().getId()+":请求"+"【"+actionBean.getClass().getName()+"."+actionMethod.getName()+"】在全局白名单！");
				}
				return true;
			}
			//判断用户是否登陆
			if(MemberAuthenticationUtils.isLoggedOn(request)){
				//判断访问方法是否在全局黑名单中，如果在，抛出异常
				if(PrivilegeCheckUtils.checkMethodBlackList(actionBean.getClass().getName(), actionMethod.getName(), request)){
					if(logger.isDebugEnabled()){
						logger.debug(request.getSession().getId()+":请求"+"【"+actionBean.getClass().getName()+"."+actionMethod.getName()+"】在全局黑名单！");
					}
					String msg = "您没有权限访问方法【"+actionBean.getClass().getName()+"."+actionMethod.getName()+"】";
					//直接抛出没有权限访问的异常
					throw new PermissionDeniedException(msg);
				}else if(PrivilegeCheckUtils.checkMethodSessionList(actionBean.getClass().getName(), actionMethod.getName(), request)){
					if(logger.isDebugEnabled()){
						logger.debug(request.getSession().getId()+":请求"+"【"+actionBean.getClass().getName()+"."+actionMethod.getName()+"】在全局session名单！");
					}
					return true;
				}else if(PrivilegeCheckUtils.checkPrivilegeByInterceptor(actionBean.getClass().getName(), actionMethod.getName(), request)){
					return true;
				}//判断校验是否通过
				else{
					String msg = "您没有权限访问方法【"+actionBean.getClass().getName()+"."+actionMethod.getName()+"】";
					if(logger.isDebugEnabled()){
						logger.debug(msg);
					}
					//直接抛出没有权限访问的异常
					throw new PermissionDeniedException(msg);
				}
			} else {// 未登陆
				if(logger.isDebugEnabled()){
					logger.debug(request.getSession().getId()+":请求的"+requestURI+"未登录！");
				}
				// Read but not set in this class; getAttribute returns null when nothing earlier
				// stored it.
				String unencodedReturnPath = (String) request.getAttribute("REQUEST_UNENCODED_RETURN_PATH");
				ReturnPathUtils.toLoginWithReturnPathDefaultIsCurrentRequestURI(request, response, unencodedReturnPath);
				// Returning false tells Spring not to invoke the handler or any later interceptor.
				return false;
			}
		} else { //不是HandlerMethod类型
			if(logger.isDebugEnabled()){
				logger.debug(request.getSession().getId()+":处理url拦截");
			}
			return true;
		}
	}

	@Override
	public void postHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
		
	}

	@Override
	public void afterCompletion(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
		
	}

}
