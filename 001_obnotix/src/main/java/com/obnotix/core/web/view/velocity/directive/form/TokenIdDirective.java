/*
 * Velocity line directive #tokenid that writes only the session's CSRF token text, with no
 * surrounding markup.
 */
package com.obnotix.core.web.view.velocity.directive.form;

import com.obnotix.core.web.view.velocity.directive.AbstractDirective;
import com.obnotix.web.utils.CSRFTokenManager;

import java.io.IOException;
import java.io.Writer;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.Node;
import org.apache.velocity.tools.view.ViewToolContext;

public class TokenIdDirective extends AbstractDirective {
	
	@Override
	public String getName() {
		return "tokenid";
	}

	@Override
	public int getType() {
		return Directive.LINE;
	}
	
	@Override
	protected boolean doRender(InternalContextAdapter internalContext,
			ViewToolContext context, Writer writer, Node node)
			throws IOException, ResourceNotFoundException, ParseErrorException,
			MethodInvocationException {
		try {
			// Uses the same CSRFTokenManager call as #token, so its output matches the value of
			// the tokenid field that directive writes for the session.
			writer.write(CSRFTokenManager.getTokenForSession(context.getSession()));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
}
