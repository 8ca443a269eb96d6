/*
 * JSP tag that includes its body only when the request's member is logged on and
 * PrivilegeCheckUtils grants the action set as a tag attribute; otherwise the body is skipped.
 */
package com.obnotix.core.web.taglib;

import com.obnotix.core.web.utils.MemberAuthenticationUtils;
import com.obnotix.core.web.utils.PrivilegeCheckUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class AclTag extends TagSupport {


	/**
	 * 操作名称
	 */
	private String action;

	@Override
	public int doStartTag() throws JspException {
		HttpServletRequest req= (HttpServletRequest) pageContext.getRequest();
		// Logged-off users are skipped before any privilege check runs.
		if(!MemberAuthenticationUtils.isLoggedOn(req)) 
		{
			return SKIP_BODY;
		}
		
		if (PrivilegeCheckUtils.checkPrivilege(action, req)) {
			return EVAL_BODY_INCLUDE;
		}
		return SKIP_BODY;
	}


	public void setAction(String action) {
		this.action = action;
	}
	
	
}
