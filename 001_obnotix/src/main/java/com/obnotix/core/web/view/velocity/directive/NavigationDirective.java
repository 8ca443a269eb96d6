/*
 * Keeps a trail of navigation names joined by "-->". The trail arrives as the request parameter
 * current_navigation_name, and the directive's argument is appended to it. The trail is written
 * out both as a hidden input, so the next form submit posts it back, and as visible escaped text.
 */
package com.obnotix.core.web.view.velocity.directive;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.parser.node.Node;
import org.apache.velocity.runtime.parser.node.SimpleNode;
import org.apache.velocity.tools.view.ViewToolContext;

/**
 * @function 获取当前导航名称   有状态追加
 */
public class NavigationDirective extends AbstractDirective
{

    public String getName()
    {
        return "navigation";
    }

    public int getType()
    {
        return LINE;
    }

    @Override
    protected boolean doRender(InternalContextAdapter internalContext, ViewToolContext context, Writer writer,
            Node node) throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException
    {
        // There is no argument-count check, so the directive must be given a name argument.
        String name = ((SimpleNode) node.jjtGetChild(0)).value(internalContext).toString();
        StringBuffer sb = new StringBuffer();
        String current_navigation_name = context.getRequest().getParameter("current_navigation_name") != null
                ? context.getRequest().getParameter("current_navigation_name") : "";

        // If the name equals the whole trail, the trail stays as it is. An empty trail becomes
        // just the name.
        if (!current_navigation_name.equals(name))
        {

            if (current_navigation_name.equals(""))
            {
                current_navigation_name = name;
            } else if (!("-->" + current_navigation_name + "-->").contains("-->" + name + "-->"))
            {
                current_navigation_name = current_navigation_name + "-->" + name;
            }

        }

        sb.append("<input type=\"hidden\" name=\"current_navigation_name\" value=\"");
        // The same escaped trail goes into the attribute value and, after a newline, into the
        // visible text.
        sb.append(StringEscapeUtils.escapeHtml(current_navigation_name) + "\" />\n");
        sb.append(StringEscapeUtils.escapeHtml(current_navigation_name));

        writer.write(sb.toString());
        return true;
    }
}
