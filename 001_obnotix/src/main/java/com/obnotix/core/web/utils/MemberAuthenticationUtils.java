package com.obnotix.core.web.utils;

import com.obnotix.common.member.entity.Member;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.core.commons.IClientInfo;
import com.obnotix.core.web.cache.session.SessionService;
import com.obnotix.core.web.enums.EUserType;
import com.obnotix.core.web.filter.MemcachedSessionFilter;
import com.obnotix.rbac.domain.IUser;
import com.obnotix.rbac.domain.User;
import com.obnotix.system.web.dd.DataDict;
import com.obnotix.utils.Assert;
import com.obnotix.web.utils.UrlUtils;
import com.obnotix.web.utils.WebAppUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 处理会员用户登录登出的 操作逻辑 当登录的时候 判断是从门户界面登录还是运维管理界面登录
 * 登录类型 (EUserType.FRONT 门户, EUserType.MGR 运维管理) 写入 session 的 SESSION_LOGGED_USER_TYPE 中
 * 避免从门户登录了 又访问管理后台的时候 具备多种权限
 * 
 */
public class MemberAuthenticationUtils {
	
	/**
	 * 判断该用户当前是否已经登录系统
	 * 
	 * @return 如果用户已经登录则返回true，否则返回false；
	 */
	public static boolean isLoggedOn(HttpServletRequest request){
		// A login only counts in the area it was made in: the type stored at login must equal the
		// type derived from the URL, so a portal login is not logged on for management URLs. With
		// no login, the stored type is null and this returns false.
		if (getCurrentRequestUserType(request)!=getCurrentLoginUserType(request)) {
			return false;
		}
		// getSession() creates a session if none exists.
		if (request.getSession().getAttribute("SESSION_LOGGED_ON_USER") != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 返回当前在线的用户
	 * 
	 * @return IUser对象，如果用户尚未登录则返回null。
	 * @see {@link IUser} {@link User} {@link MemberUser}
	 */
	public static <T extends IUser> T getLoggedOnUser(HttpServletRequest request) {
		// Unchecked cast: the caller's T must match the stored user class, otherwise a
		// ClassCastException occurs at the call site. Null when nobody is logged on.
		return (T) request.getSession().getAttribute("SESSION_LOGGED_ON_USER");
	}

	/**
	 * 将客户端信息中的用户登录到系统
	 * 
	 * @param request
	 *            当前请求
	 * @param response
	 *            当前响应
	 * @param clientInfo
	 *            客户端信息
	 */
	public static void login(HttpServletRequest request,
			HttpServletResponse response, IClientInfo clientInfo) {
		
		Assert.notNull(clientInfo, "clientInfo不能为空");
		
		// A login in the same area ends the old session first. A login held only in the other area
		// keeps the session's attributes, and its user and type are overwritten. Either way the
		// session gets a new id below, so the id used before the login is not the logged-in one.
		if (isLoggedOn(request)) {
			request.getSession(false).removeAttribute(
					"SESSION_LOGGED_ON_USER");
			// 使当前请求的会话作废
			request.getSession(false).invalidate();
		}
		
		// Each area has its own concurrent-session switch. When it is off, the session with the
		// client's old session id is removed from SessionService before the new login.
		if (getCurrentRequestUserType(request) == EUserType.MGR) {
			// 是否允许同用户名并发会话
			if (!DataDict
					.getBoolean("OPERATIONS_MANAGEMENT_CONCURRENT_SESSION")) {
				// 清除同用户名访问
				SessionService.getInstance().removeSession(clientInfo.getOldSessionId());
			}
		} else {
			// 是否允许同用户名并发会话
			if (!DataDict
					.getBoolean("PORTAL_MEMBER_CONCURRENT_SESSION")) {
				// 清除同用户名访问
				SessionService.getInstance().removeSession(clientInfo.getOldSessionId());
			}
		}
		
		request.getSession();
		request.changeSessionId();
		HttpSession session = request.getSession();
		session.setAttribute("SESSION_LOGGED_ON_USER", clientInfo.getUser());
		// Only User instances are management logins; every other user type is stored as FRONT.
		// This is the value isLoggedOn compares against the URL.
		if (clientInfo.getUser() instanceof User) {
			session.setAttribute("SESSION_LOGGED_USER_TYPE", EUserType.MGR);
		} else {
			session.setAttribute("SESSION_LOGGED_USER_TYPE", EUserType.FRONT);
		}
		
	}

	public static EUserType getCurrentLoginUserType(HttpServletRequest request) {
		return (EUserType)request.getSession().getAttribute("SESSION_LOGGED_USER_TYPE");
	}
	
	/**
	 * 根据访问的url地址 得到访问者的type 看看访问的是门户还是管理后台
	 * @param request
	 */
	public static EUserType getCurrentRequestUserType(HttpServletRequest request) {
		// Any URL that starts with the configured prefix is management; everything else is portal.
		String sURI = UrlUtils.buildRequestUrl(request);
		if (sURI.startsWith(DataDict.getString("OPERATIONS_MANAGEMENT_URI_PREFIX"))) {
			return EUserType.MGR;
		} else {
			return EUserType.FRONT;
		}
	}

	/**
	 * 用户注销，清除cookie和session记录；
	 * 
	 * @param request
	 */
	public static void logout(HttpServletRequest request, HttpServletResponse response) {
		// The cookie is removed even when there is no session; getSession(false) avoids creating
		// one just to log out.
		WebAppUtils.removeCookie(response, MemcachedSessionFilter.SESSION_ID);
		HttpSession session = request.getSession(false);
		if (session != null) {
			session.removeAttribute("SESSION_LOGGED_ON_USER");
			// 使当前请求的会话作废
			session.invalidate();
		}
	}

	/**
	 * 获取当前登录用户的登录名
	 * 
	 * @return 用户登录名
	 */
	public static String getCurrentUserName(HttpServletRequest request) {
		return getLoggedOnUser(request) != null ? getLoggedOnUser(request)
				.getUserName() : null;
	}

	/**
	 * 获取当前登录用户的真实名字
	 * 
	 * @return 用户的真实名字
	 */
	public static String getCurrentTrueName(HttpServletRequest request) {
		return getLoggedOnUser(request) != null ? getLoggedOnUser(request)
				.getTrueName() : null;
	}

	/**
	 * 获得当前登录用户的用户id
	 * 
	 * @return 用户的id
	 */
	public static String getUserId(HttpServletRequest request) {
		return getLoggedOnUser(request) != null ? getLoggedOnUser(request)
				.getId().toString() : null;
	}

	/**
	 * 获得当前登录用户的部门id
	 * 
	 * @return 部门id
	 */
	public static String getDeptId(HttpServletRequest request) {
		IUser ju = getLoggedOnUser(request);
		if (ju != null) {
			String deptId;
			// The logged-on user is assumed to be either a User or a MemberUser.
			if (ju instanceof User) {
				deptId = ((User) ju).getDept().getId();
			} else {
				deptId = ((MemberUser) ju).getDept().getId();
			}
			return deptId;
		} else {
			return null;
		}
	}

	/**
	 * 获得客户端请求IP
	 */
	public static String getRemoteIpAddress(HttpServletRequest request) {
		// Headers are tried in this order, and an empty value or "unknown" moves on to the next;
		// the socket address is the last fallback. A forwarded header is returned as received, and
		// may hold several comma-separated addresses.
		String ip = request.getHeader("x-forwarded-for");
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("WL-Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("X-Real-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getRemoteAddr();
		}
		return ip;
	}
	
	/**
	 * 获取当前登陆用户所属会员对象
	 * @param request 请求
	 * @return 会员对象
	 * @see {@link Member} 如果登陆不是会员，则为null
	 */
	public static Member getCurrentMember(HttpServletRequest request){
		IUser ju = getLoggedOnUser(request);
		// Management users always give null here.
		if(ju!=null && ju instanceof MemberUser){
			return ((MemberUser)ju).getMember();
		}else{
			return null;
		}
	}
	
}
