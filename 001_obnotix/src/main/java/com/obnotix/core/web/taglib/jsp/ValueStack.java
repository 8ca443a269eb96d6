/*
 * Resolves a tag expression against a servlet request. A plain name is read as a request
 * attribute. A dotted name is evaluated with OGNL on the attribute named before the first dot. A
 * null or empty result falls back to the request parameter named by the whole expression.
 */
package com.obnotix.core.web.taglib.jsp;

import javax.servlet.ServletRequest;

import ognl.Ognl;
import ognl.OgnlException;

public class ValueStack {

	/**
	 * 获取request范围内指定字符串参数值
	 * @param expr
	 * @param request
	 */
	public static String findString(String expr,ServletRequest request){
		Object object = findValue(expr, request);
		return object != null ? object.toString() : "" ;
	}
	
	/**
	 * 获取request范围内指定属性值
	 * 首先request expr找
	 * 找不到用parameter在找
	 * @param expr
	 * @param request
	 */
	public static Object findValue(String expr,ServletRequest request){
		Object object = null;
		if(request!=null&&expr!=null){
			if(expr.indexOf(".") == -1){
				object = request.getAttribute(expr);
			}else{
				try {
					// For example, "user.dept.id" reads attribute "user" and evaluates "dept.id"
					// on it.
					String beanName = expr.substring(0,expr.indexOf("."));
					String temp_expr = expr.substring(expr.indexOf(".")+1);
					object = Ognl.getValue(temp_expr, request.getAttribute(beanName));
				} catch (OgnlException e) {
					//如果还是有问题,就算了不找了
				}
			}
			if(object==null || "".equals(object.toString())){
				object = request.getParameter(expr);
			}
		}
		return object;
	}
	
}
