/*
 * Writes a hidden form input named redirect_url that carries the current path. The path is taken
 * from the request parameter REQUEST_ENCODED_CURRENT_PATH, then from a request attribute of the
 * same name, and otherwise is an empty string.
 */
package com.obnotix.core.web.view.velocity.directive;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.parser.node.Node;
import org.apache.velocity.tools.view.ViewToolContext;

public class BackPageUrlDirective extends AbstractDirective
{

	public String getName()
	{
		return "backPageUrl";
	}

	public int getType()
	{
		return LINE;
	}

	@Override
	protected boolean doRender(InternalContextAdapter internalContext, ViewToolContext context, Writer writer,
			Node node) throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException
	{
		Object value = context.getRequest().getParameter("REQUEST_ENCODED_CURRENT_PATH");
		// A parameter holding only spaces counts as missing, so the attribute is used instead. The
		// attribute that replaces it gets no blank check.
		if (value == null || StringUtils.isBlank(value.toString()))
		{
			value = context.getRequest().getAttribute("REQUEST_ENCODED_CURRENT_PATH");
		}
		if (value == null)
		{
			value = "";
		}
		StringBuffer sb = new StringBuffer(
				"<input type=\"hidden\" name=\"redirect_url\" ");
		// HTML escaping keeps a quote or angle bracket in the path from closing the value
		// attribute early.
		sb.append(" value=\"").append(StringEscapeUtils.escapeHtml(value.toString())).append("\" />");
		writer.write(sb.toString());
		return true;
	}

}
