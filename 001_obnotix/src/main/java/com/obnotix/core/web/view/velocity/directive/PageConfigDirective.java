/*
 * Derives a navigation id from the current request URL and writes it into a script tag as
 * window.pageConfig.navId for the page's JavaScript. The id is the first path segment. A single
 * segment loses its extension, and an index page or an empty path becomes "home".
 */
package com.obnotix.core.web.view.velocity.directive;

import com.obnotix.web.utils.UrlUtils;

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

/**
 * @function 页面配置对象
 */
public class PageConfigDirective extends AbstractDirective
{

    public String getName()
    {
        return "pageConfig";
    }

    public int getType()
    {
        return LINE;
    }

    @Override
    protected boolean doRender(InternalContextAdapter internalContext, ViewToolContext context, Writer writer,
            Node node) throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException
    {
        try
        {
            String currentRequestURI = UrlUtils.buildRequestUrl(context.getRequest());
            String navId="";
            if(currentRequestURI!=null){
                // The leading slash makes path[0] empty, and String.split drops trailing empty
                // strings. So "/" gives length 0, "/about.html" gives ["", "about.html"], and
                // "/news/list.html" gives length 3.
                String[] path=currentRequestURI.split("/");
                if(path.length<=2){
                    // Fewer than two parts, or a single segment containing "index.", maps to
                    // "home". For example, "/index.html" gives "home", while "/about.html" takes
                    // the text before the first dot and gives "about".
                    if(path.length<2||path[1].indexOf("index.")>-1){
                        navId="home";
                    }else{
                        navId=StringUtils.substringBefore(path[1],".");
                    }
                }else{
                    // Deeper paths use the first segment whole. For example, "/news/list.html"
                    // gives "news".
                    navId=path[1];
                }
            }
           
            writer.write("<script type=\"text/javascript\">");
            writer.write("window.pageConfig={");
            // JavaScript escaping keeps a quote in the segment from breaking out of the string
            // literal.
            writer.write("navId:\""+StringEscapeUtils.escapeJavaScript(navId)+"\"");
            writer.write("};</script>");
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
