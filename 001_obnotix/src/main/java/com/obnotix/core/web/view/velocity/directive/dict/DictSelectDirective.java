/*
 * Velocity line directive #dictSelect that builds an HTML select element from dictionary entries.
 * doInit requires exactly ten arguments and caches the dictionary service bean. doRender evaluates
 * all ten arguments by position and writes each select attribute only when its string is
 * non-empty. It can add a blank option, loads the entries either for the dictionary alone or with
 * a filter condition, and marks as selected the option whose code equals the current value. The
 * whole element is assembled in a buffer and written in one call, so a failure partway through
 * writes nothing and returns false.
 */
package com.obnotix.core.web.view.velocity.directive.dict;

import com.obnotix.common.dict.service.IDictService;
import com.obnotix.core.commons.ServicesFactory;
import com.obnotix.core.entity.BaseDict;
import com.obnotix.core.web.taglib.jsp.ValueStack;
import com.obnotix.core.web.view.velocity.directive.AbstractDirective;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.log.Log;
import org.apache.velocity.runtime.parser.node.Node;
import org.apache.velocity.runtime.parser.node.SimpleNode;
import org.apache.velocity.tools.view.ViewToolContext;

/**
 * 首选#dictSelect(id,name,value,dictname,condition,cssClass,cssStyle,emptyOption,onchange,multiple)<br/>
 * 字典下拉框
 *	#dictSelect("id","名称","值","字典加入元素",$condition,"cssClass","cssStyle","是否需要空下拉框","事件","是否多选")
 */
public class DictSelectDirective extends AbstractDirective {
	// 字典服务
	private IDictService dictService;

	@Override
	public String getName() {
		return "dictSelect";
	}

	@Override
	public int getType() {
		return Directive.LINE;
	}

	@Override
	protected void doInit(InternalContextAdapter internalContext,
			ViewToolContext context, Writer writer, Node node) {
		// The argument order is fixed: id, name, value, dictname, condition, cssClass, cssStyle,
		// emptyOption, onchange, multiple.
		if (node.jjtGetNumChildren() != 10) {
			throw new VelocityException(
					"#dictSelect(): argument missing at  #dictSelect(id,name,value,dictname,condition,cssClass,cssStyle,emptyOption,onchange,multiple)"
							+ Log.formatFileString(this));
		}
		if (dictService == null) {
			dictService = ServicesFactory.getBean("dictService");
		}
	}

	@Override
	protected boolean doRender(InternalContextAdapter internalContext,
			ViewToolContext context, Writer writer, Node node)
			throws IOException, ResourceNotFoundException, ParseErrorException,
			MethodInvocationException {
		// Every argument is converted with toString outside the try block, so each one must
		// evaluate to a non-null value; pass an empty string to omit an attribute.
		String id = ((SimpleNode) node.jjtGetChild(0)).value(internalContext).toString();
		String name = ((SimpleNode) node.jjtGetChild(1)).value(internalContext).toString();
		String value = ((SimpleNode) node.jjtGetChild(2)).value(internalContext).toString();
		String dictname = ((SimpleNode) node.jjtGetChild(3)).value(internalContext).toString();
		String condition = ((SimpleNode) node.jjtGetChild(4)).value(internalContext).toString();	
		
		String cssClass = ((SimpleNode) node.jjtGetChild(5)).value(internalContext).toString();
		String cssStyle = ((SimpleNode) node.jjtGetChild(6)).value(internalContext).toString();
		String emptyOption = ((SimpleNode) node.jjtGetChild(7)).value(internalContext).toString();
		String onchange = ((SimpleNode) node.jjtGetChild(8)).value(internalContext).toString();
		String multiple = ((SimpleNode) node.jjtGetChild(9)).value(internalContext).toString();
		StringBuffer htmlOut = new StringBuffer();
		try {
			htmlOut.append("<select");
			if (!id.isEmpty()) {
				htmlOut.append(" id=\"").append(id).append("\"");
			}
			if (!name.isEmpty()) {
				htmlOut.append(" name=\"").append(name).append("\"");
			}
			if (!cssStyle.isEmpty()) {
				htmlOut.append(" style=\"").append(cssStyle).append("\"");
			}
			if (!cssClass.isEmpty()) {
				htmlOut.append(" class=\"").append(cssClass).append("\"");
			}
			// Any non-empty text turns on multiple; the text itself is not examined.
			if (!multiple.isEmpty()) {
				htmlOut.append(" multiple=\"").append("multiple").append("\"");
			}
			if (!onchange.isEmpty()) {
				htmlOut.append(" onchange=\"").append(onchange).append("\"");
			}
			htmlOut.append(">");
			// 空选项
			if (!emptyOption.isEmpty() && emptyOption.equalsIgnoreCase("true")) {
				htmlOut.append("<option value=\"\"></option>");
			}
			
			String zddm = value;
			List<BaseDict> vlist = null;	
			
			// A condition wrapped as %{expr} is unwrapped to expr and resolved against the request
			// through ValueStack; for example, %{deptId} is looked up as deptId.
			if (condition != null && condition.startsWith("%{") && condition.endsWith("}")) {
				condition = condition.substring(2, condition.length() - 1);
				condition = ValueStack.findString(condition, context.getRequest());
			}
			if (condition.isEmpty() || condition.trim().equals("")) {
				vlist = dictService.selectByTblNameZdlx(dictname);
			} else {
				// Each @ becomes a single quote, so a condition written as code=@A@ reaches the
				// service as code='A'.
				if (condition.indexOf("@") >= 0) {
					condition = condition.replaceAll("@", "'");
				}
				vlist = dictService.selectByTblNameZdlxCondition(dictname, condition);
			}
			
			String select = "";
			for (BaseDict d : vlist) {
				// This is an exact string comparison with the value argument, so a value of 01
				// does not select an entry whose code is 1.
				if (d.getDM().equals(zddm))
					select = "selected=\"selected\"";
				else
					select = "";
				// Codes and names are HTML-escaped before they are placed in the option value and
				// text.
				htmlOut.append("<option " + select + " value=\""
						+ StringEscapeUtils.escapeHtml4(d.getDM()) + "\">" + StringEscapeUtils.escapeHtml4(d.getMC())
						+ "</option>");
			}
			htmlOut.append("</select>");
			writer.write(htmlOut.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
}
