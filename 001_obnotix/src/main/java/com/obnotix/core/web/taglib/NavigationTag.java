/*
 * JSP tag that builds a breadcrumb trail. It reads the trail posted back in the
 * current_navigation_name request parameter and appends its own name. It writes the result both as
 * a hidden form field and as visible text, so the next submit carries the longer trail. The body
 * is always included, and all output happens at the end tag.
 */
package com.obnotix.core.web.taglib;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 导航菜单
 */
public class NavigationTag extends TagSupport {
	
	private String name;
	
	public NavigationTag(){
		super();
	}
	public int doStartTag() throws JspTagException{
		return EVAL_BODY_INCLUDE;
	}
	public int doEndTag() throws JspTagException{
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		StringBuffer sb = null;
		try {
			sb = new StringBuffer();
			String current_navigation_name = "";
			
			if (request.getParameter("current_navigation_name") != null) {
				current_navigation_name = request.getParameter("current_navigation_name");
			}
			
			// Example: trail "Home" and name "Users" give "Home-->Users"; no parameter gives
			// "Users"; a trail exactly equal to name is kept unchanged.
			if (!current_navigation_name.equals(this.name)) {
				if (current_navigation_name.equals("")) {
					current_navigation_name = this.name;
				} else {
					current_navigation_name = current_navigation_name + "-->" + this.name;
				}
			}
			
			sb.append("<input type=\"hidden\" name=\"current_navigation_name\" value=\"");
			sb.append(escapeHtml(current_navigation_name) +"\" />\n");
			//导航菜单
			sb.append(escapeHtml(current_navigation_name));
			
			pageContext.getOut().write(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return EVAL_PAGE;
	}

	// 请求参数原样回显到页面前先转义HTML特殊字符
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&#39;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}


	public void setName(String name) {
		this.name = name;
	}

}
