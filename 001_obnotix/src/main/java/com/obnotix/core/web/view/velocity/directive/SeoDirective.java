/*
 * Looks up the SEO configuration for the current request path from the CacheManager bean and
 * stores it in the request attribute SEOCONFIG for the page to read. The directive itself writes
 * nothing to the template output.
 */
package com.obnotix.core.web.view.velocity.directive;

import com.obnotix.core.commons.ServicesFactory;
import com.obnotix.core.web.cache.CacheManager;
import com.obnotix.web.utils.UrlUtils;

import java.io.IOException;
import java.io.Writer;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.parser.node.Node;
import org.apache.velocity.tools.view.ViewToolContext;

public class SeoDirective extends AbstractDirective
{

	public String getName()
	{
		return "seo";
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
			// 如果请求中带请求参数，则取出SEO配置信息需要把请求路径后面的带请求参数的去掉
			if (currentRequestURI.indexOf("?") > -1)
			{
				currentRequestURI = currentRequestURI.substring(0, currentRequestURI.indexOf("?"));
			}
			// Prints to standard output on every render of the directive.
			System.out.println("currentRequestURI:"+currentRequestURI);
			context.getRequest().setAttribute("SEOCONFIG", ServicesFactory.getBean(CacheManager.class).getSeoConfigFromCache(currentRequestURI));
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}


}
