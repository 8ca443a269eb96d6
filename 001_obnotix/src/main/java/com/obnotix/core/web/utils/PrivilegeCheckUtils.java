/*
 * Decides whether the logged-in user may run a method of a class, and whether a URL is excluded
 * from interception. checkPrivilege applies its checks in a fixed order: request, superman, black
 * list, white list, login, login-only list, then the user's ACL. For record-level codes it then
 * compares the record's registrant or unit with the current user. The three method lists come from
 * CacheManager by EAclLevel, and ACLs come from the logged-on user's map.
 */
package com.obnotix.core.web.utils;

import com.obnotix.core.commons.ServicesFactory;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.core.web.cache.CacheManager;
import com.obnotix.rbac.domain.IAcl;
import com.obnotix.rbac.domain.IUser;
import com.obnotix.rbac.utils.UserUtils;
import com.obnotix.system.web.dd.DataDict;
import com.obnotix.utils.Reflections;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * 检查用户操作权限
 * 
 */
public class PrivilegeCheckUtils {
	
	/**
	 * Filled lazily from DataDict by getExcludeUrlInterceptPatternList and shared by every caller.
	 */
	private static List<String> excludeUrlInterceptPatternList =new ArrayList<String>();
	public static final String REQUEST_ACTION_FULL_CLASS_NAME = "fullClassName";
	public static final String REQUEST_ACL_RIGHT_NAME = "acl_right";
	/**
	 * Used both as the field name read by reflection from a checked object and as the request
	 * attribute name when no object is given.
	 */
	public static final String DJRDM_FIELD_NAME = "addUserId";
	public static final String DJRDM_FIELD_PARM_NAME = "DJRDM_FIELD_PARM_NAME";
	public static final String DJRDWDM_FIELD_NAME = "addUserJgdm";
	public static final String DJRDWDM_FIELD_PARM_NAME = "DJRDWDM_FIELD_PARM_NAME";
	private static PathMatcher pathMatcher = new AntPathMatcher();
	/**
	 * 检查登入用户是否拥有方法执行权限
	 * 
	 * @param sMethod 执行方法名称
	 * @param request 请求上下文
	 * @return 如果为真则拥有权限
	 */

	public static boolean checkPrivilege(String sMethod, HttpServletRequest request) {
		// Passing a null object means the registrant values are read from request attributes.
		return checkPrivilege(null,null, sMethod, request);
	}
	
	/**
	 * 检查登入用户是否拥有方法执行权限
	 * 
	 * @param fullClassName
	 *            调用此方法的类的 全限定名称
	 * @param sMethod
	 *            执行方法名称
	 * @param request
	 *            请求上下文
	 * @return 结果
	 */
	public static boolean checkPrivilege(String fullClassName,String sMethod, HttpServletRequest request){
		return checkPrivilege(null, fullClassName, sMethod, request);
	}
	
	
	
	/**
	 * 检查登入用户是否拥有方法执行权限
	 * @param obj 检查对象 如果对象有登记人字段 则判断登记人是不是当前用户 对象为空时从request中获取
	 * @param fullClassName 类的全限定名称
	 * @param sMethod 方法名称
	 * @param request 请求上下文
	 * @return 如果为真则拥有权限
	 */
	public static boolean checkPrivilege(Object obj,String fullClassName,
			String sMethod, HttpServletRequest request) {
		if (request == null) {
			return false;
		}
		// 超级管理员拥有一切权限
		if (UserUtils.isSuperman(MemberAuthenticationUtils.getCurrentUserName(request))) {
			return true;
		}
		
		
		// 如果传进来的类名为空 就从request中获取
		if(fullClassName == null || fullClassName.trim().length() == 0){
			// The request attribute "fullClassName" supplies the class when the caller gives none.
			fullClassName =  request.getAttribute(REQUEST_ACTION_FULL_CLASS_NAME)!=null? request.getAttribute(REQUEST_ACTION_FULL_CLASS_NAME).toString():null;
		}
		// 如果为空,不检查
		if (fullClassName == null || "".equals(fullClassName)) {
			return false;
		}

		// After this, the black list is consulted before the white list, so a method in both is
		// denied. Both lists are keyed as class name, dot, method, e.g. "com.x.A.save".
		if (sMethod == null || "".equals(sMethod)) {
			return false;
		}
	

		// 如果是 匿名或者游客 权限黑名单是优先的
		if(checkMethodBlackList(fullClassName,sMethod,request)){
			// 在黑名单的方法 直接拒绝
			return false;
		}
		
		// match whiteList
		if(checkMethodWhiteList(fullClassName,sMethod,request)){
			// 在白名单的方法 就不需要进行以下的验证了 这个肯定是通过的
			return true;
		}
		
		
		// 对于那些只要登录后 就自动进行授权的 无须验证
		boolean islogin = MemberAuthenticationUtils.isLoggedOn(request);
		// Anonymous requests stop here unless white listed. isLoggedOn also requires the request's
		// area to match the type stored at login.
		if(!islogin){
			return false;
		}
		
		// Methods in the login-only list need nothing beyond a session login.
		if(checkMethodSessionList(fullClassName,sMethod,request)){
			// 登录后即授权的方法 就不需要进行以下的验证了
			return true;
		}
		
		// 在登录用户的权限列表中查找
		IAcl acl = getAcl(request, fullClassName+sMethod);
		// The ACL key joins class and method with no dot, e.g. "com.x.Asave", unlike the list
		// keys.
		if(acl==null){
			return false;
		}
		ERightCode code = acl.getRightCode();

		// 用户没有任何权限 直接无法访问了
		if (code.value() <= ERightCode.NO_PERMISSION.value()) {
			return false;
		}

		// 单纯的列表验证 只有有任何权限都可以进 无须做其他验证
		if (acl.isSingle() && code.value() > ERightCode.NO_PERMISSION.value()) {
			// A single ACL grants access at any code above NO_PERMISSION, with no record check.
			return true;
		}
		
		// 对于增删改查
		if (code.value() > ERightCode.NO_PERMISSION.value()) {
			Object oRequestDJDWJGDM;
			Object oRequestDJRDM;
			// 如果传进来的是空 那么就从request中获取
			if (obj != null) {
				// Objects without an addUserId field are allowed once an ACL above NO_PERMISSION
				// exists.
				if(!Reflections.isField(obj.getClass(), DJRDM_FIELD_NAME)){
					return true;
				}
				oRequestDJRDM = Reflections
						.getFieldValue(obj, DJRDM_FIELD_NAME);
				oRequestDJDWJGDM = Reflections.getFieldValue(obj,
						DJRDWDM_FIELD_NAME);
			} else {
				// Absent attributes become "", which is then denied just below.
				oRequestDJRDM = request.getAttribute(PrivilegeCheckUtils.DJRDM_FIELD_NAME) != null ? request
						.getAttribute(PrivilegeCheckUtils.DJRDM_FIELD_NAME)
								.toString()
						: "";
				oRequestDJDWJGDM = request
						.getAttribute(PrivilegeCheckUtils.DJRDWDM_FIELD_NAME) != null ? request
						.getAttribute(
								PrivilegeCheckUtils.DJRDWDM_FIELD_NAME)
								.toString()
						: "";
			}
	
	
			// 对于登记人没有值的 无法进行权限验证 视为没有权限
			if (oRequestDJRDM == null || oRequestDJRDM.equals("")) {
				return false;
			}
	
			// HAVE_PERMISSION needs the registrant to be the current user. DEPT_PERMISSION needs
			// the registrant unit to equal the user's dept id. ALL_PERMISSION allows any record,
			// and any other code is denied.
			switch (code) {
			case HAVE_PERMISSION:
	
				// Compared with the user id as a string from getUserId.
				if (oRequestDJRDM.equals(MemberAuthenticationUtils.getUserId(request))) {
					return true;
				} else {
					return false;
				}
			case DEPT_PERMISSION:
	
				// The unit value may be null when read from an object, which denies.
				if (oRequestDJDWJGDM != null
						&& oRequestDJDWJGDM.equals(MemberAuthenticationUtils.getDeptId(request))) {
					return true;
				} else {
					return false;
				}
			case ALL_PERMISSION:
	
				return true;
	
			default:
				return false;
			}
	
		}
		return false;

	}
	
	/**
	 * 拦截器只验证是否是超级管理员或者拥有该方法的任何权限
	 * 
	 * @param fullClassName 类的全限定名称
	 * @param sMethod 方法名称
	 * @param request 请求上下文
	 * @return 如果为真则拥有权限
	 */
	public static boolean checkPrivilegeByInterceptor(String fullClassName,
			String sMethod, HttpServletRequest request){
		// 如果为空,不检查
		if (fullClassName == null || "".equals(fullClassName)) {
			// Unlike checkPrivilege, blank names are rejected before the superman test. There are
			// no black, white or login-only lists here and no record-level check.
			return false;
		}

		if (sMethod == null || "".equals(sMethod)) {
			return false;
		}
		
		// 超级管理员拥有一切权限
		if (UserUtils.isSuperman(MemberAuthenticationUtils.getCurrentUserName(request))) {
			return true;
		}
		
		// 在该登录用户的权限列表中查找 有无对应的权限
		IAcl acl = getAcl(request, fullClassName+sMethod);
		if(acl==null){
			return false;
		}
		ERightCode code = acl.getRightCode();

		// 用户没有任何权限 直接无法访问了
		if (code.value() > ERightCode.NO_PERMISSION.value()) {
			// Any code above NO_PERMISSION passes, including HAVE and DEPT levels that
			// checkPrivilege would narrow.
			return true;
		}else{
			return false;
		}
	}
	

	/**
	 * 取权限
	 * @param request
	 * @param aclkey
	 */
	public static ERightCode getRightCode(HttpServletRequest request, String aclkey) {
		// Stays NO_PERMISSION when the user's map has no entry for the key. A found ACL is also
		// stored under acl_right.
		ERightCode rightCode = ERightCode.NO_PERMISSION;
		IUser user = MemberAuthenticationUtils.getLoggedOnUser(request);
		IAcl acl = user.getAclsForRight().get(aclkey);
		if(acl!=null){
			rightCode = acl.getRightCode();
			request.setAttribute(REQUEST_ACL_RIGHT_NAME, acl);
		}
		
		return rightCode;
	}
	
	/**
	 * 取权限对象
	 * @param request
	 * @param aclKey
	 */
	public static IAcl getAcl(HttpServletRequest request, String aclKey) {
		IUser user = MemberAuthenticationUtils.getLoggedOnUser(request);
		// Not logged in yields null, which every caller above treats as denied.
		if(user==null){
			return null;
		}
		
		IAcl acl = user.getAclsForRight().get(aclKey);
		if(acl!=null){// 把权限放到request中 后面用到
			// Stored so later code in the same request can read the matched ACL from acl_right.
			request.setAttribute(REQUEST_ACL_RIGHT_NAME, acl);
		}
		
		return acl;
	}

	
	public static List<String> getExcludeUrlInterceptPatternList() {
		// Loaded from DataDict only while the list is empty, so an empty configured list is
		// re-read on each call.
		if (excludeUrlInterceptPatternList.size() == 0) {
			excludeUrlInterceptPatternList = DataDict.getList("PERMISSIONS_URL_NAME_REGEX_TO_EXCLUDE_INTERCEPT");
		}
		return excludeUrlInterceptPatternList;
	}

	
	
	/**
	 * 判断是否是在url的白名单中 若在 那么直接可以进行方法的访问
	 * @param requestURI
	 */
	public static boolean checkUrlWhiteList(String requestURI) {
		for (String resURL : getExcludeUrlInterceptPatternList()) {
			// The first matching pattern wins, and no patterns means no URL is excluded.
			if (pathMatcher.match(resURL,requestURI)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * 检查方法 是否在 白名单中
	 * @param fullClassName
	 * @param methodName
	 * @param request
	 */
	public static boolean checkMethodWhiteList(String fullClassName , String methodName,
	    HttpServletRequest request) {
		CacheManager cm = ServicesFactory.getBean(CacheManager.class);
		Map<String, String> whiteList = cm.getPermissionsFromCache(EAclLevel.WHITE);
		
		// A missing cache map means no method counts as white listed; the black and login-only
		// checks below behave the same way.
		if(whiteList!=null){
			String value = whiteList.get(fullClassName + "."
				          + methodName);
			return value!=null;
		}else{
			return false;
		}

	}
	
	/**
	 * 检查方法 是否在 黑名单中
	 * @param methodName
	 * @param request
	 */
	public static boolean checkMethodBlackList(
			String methodName, HttpServletRequest request) {

		// Reads the class name from the request, as checkPrivilege does when given none.
		String fullClassName =  request.getAttribute(REQUEST_ACTION_FULL_CLASS_NAME)!=null? request.getAttribute(REQUEST_ACTION_FULL_CLASS_NAME).toString():null;
		return checkMethodBlackList(fullClassName,methodName,request);
	}
	
	/**
	 * 检查方法 是否在 黑名单中
	 * @param fullClassName
	 * @param methodName
	 * @param request
	 */
	public static boolean checkMethodBlackList(String fullClassName ,
			String methodName, HttpServletRequest request) {

		CacheManager cm = ServicesFactory.getBean(CacheManager.class);
		Map<String, String> blackList = cm.getPermissionsFromCache(EAclLevel.BLACK);
		
		if(blackList!=null){
			String value = blackList.get(fullClassName + "."
					+ methodName);
			return value!=null;
		}else{
			return false;
		}

	}
	
	
	/**
	 * 检查方法 是否在 登录后即授权的列表中
	 * 
	 * @param fullClassName
	 * @param methodName
	 *            执行方法名称
	 * @param request
	 * @return 结果
	 */
	public static boolean checkMethodSessionList(String fullClassName ,
			String methodName, HttpServletRequest request) {

			
		CacheManager cm = ServicesFactory.getBean(CacheManager.class);
		Map<String, String> sessionList = cm.getPermissionsFromCache(EAclLevel.SESSION);
		
		if(sessionList!=null){
			String value = sessionList.get(fullClassName + "."
					+ methodName);
			// A non-null mapped value, whatever its content, marks the method as login-only.
			return value!=null;
		}else{
			return false;
		}
		

	}
	
}
