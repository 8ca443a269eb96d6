/*
 * Block directive that renders its body only when PrivilegeCheckUtils grants the action named by
 * its single argument for the current request. doInit checks for exactly two children, the
 * argument and the body, and stores the body's source text in bodyText. doRender evaluates that
 * text as a template when access is allowed, and otherwise writes nothing and returns false.
 */
package com.obnotix.core.web.view.velocity.directive;

import com.obnotix.core.web.utils.PrivilegeCheckUtils;

import java.io.IOException;
import java.io.Writer;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.log.Log;
import org.apache.velocity.runtime.parser.node.Node;
import org.apache.velocity.runtime.parser.node.SimpleNode;
import org.apache.velocity.tools.view.ViewToolContext;

public class PermissionDirective extends AbstractDirective
{

	/**
	 * Written by doInit and read by doRender within the same render call, so the order of those
	 * calls in AbstractDirective.render matters.
	 */
	private String bodyText;

	public String getName()
	{
		return "permission";
	}

	public int getType()
	{
		return BLOCK;
	}

	/**
	 * Returning false stops Velocity from putting a scope object named after the directive into
	 * the context while the body renders.
	 */
	public boolean isScopeProvided()
	{
		return false;
	}

	@Override
	protected void doInit(InternalContextAdapter internalContext, ViewToolContext context, Writer writer, Node node)
	{
		if (node.jjtGetNumChildren() != 2)
		{
			throw new VelocityException(
					"#permission(): argument missing at  #permission(actionMethod)" + Log.formatFileString(this));
		}
		// literal() yields the body as raw template text. This is why doRender re-evaluates it
		// instead of rendering the child node.
		this.bodyText = node.jjtGetChild(1).literal();
	}

	@Override
	protected boolean doRender(InternalContextAdapter internalContext, ViewToolContext context, Writer writer,
			Node node) throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException
	{
		String actionMethod = ((SimpleNode) node.jjtGetChild(0)).value(internalContext).toString();
		// When the check fails, the body is skipped entirely and nothing is written.
		if (actionMethod != null && bodyText != null)
		{
			if (PrivilegeCheckUtils.checkPrivilege(actionMethod, context.getRequest()))
			{
				context.getVelocityEngine().evaluate(context, writer, "permission", bodyText);
			} else
			{
				return false;
			}
		} else
		{
			return false;
		}
		return true;
	}

}
