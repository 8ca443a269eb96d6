/*
 * Base class for Velocity directives that render inside a VelocityTools view. render casts the
 * internal user context to a ViewToolContext, runs the doInit hook, and then hands control to the
 * subclass's doRender, whose boolean becomes render's result. Subclasses use doInit to check
 * argument counts or to capture a block body before rendering.
 */
package com.obnotix.core.web.view.velocity.directive;

import java.io.IOException;
import java.io.Writer;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.Node;
import org.apache.velocity.tools.view.ViewToolContext;

public abstract class AbstractDirective extends Directive
{

	public boolean render(InternalContextAdapter internalContext, Writer writer, Node node) throws IOException,
			ResourceNotFoundException, ParseErrorException, MethodInvocationException
	{
		// The cast only succeeds when the template is rendered with a ViewToolContext as the user
		// context; any other context fails here with a ClassCastException.
		ViewToolContext context = (ViewToolContext) internalContext.getInternalUserContext();
		doInit(internalContext, context, writer, node);
		return doRender(internalContext, context, writer, node);
	}

	/**
	 * Empty by default. It runs on every render call, just before doRender, so any work placed
	 * here repeats on each rendering.
	 */
	protected void doInit(InternalContextAdapter internalContext, ViewToolContext context, Writer writer, Node node)
	{

	}

	protected abstract boolean doRender(InternalContextAdapter internalContext, ViewToolContext context, Writer writer,
			Node node) throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException;
}
