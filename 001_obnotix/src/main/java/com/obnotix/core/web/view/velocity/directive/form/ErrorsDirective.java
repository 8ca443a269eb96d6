/*
 * Velocity line directive #errors that turns bean validation failures into client-side script
 * calls. doInit requires one argument. For a ConstraintViolationException, doRender writes a
 * script block that calls formValidation once per violation with the property path and message.
 * For null or any other object it writes nothing.
 */
package com.obnotix.core.web.view.velocity.directive.form;

import com.obnotix.core.web.view.velocity.directive.AbstractDirective;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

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
 * #errors(error) error 错误异常
 */
public class ErrorsDirective extends AbstractDirective {
	@Override
	public String getName() {
		return "errors";
	}

	@Override
	public int getType() {
		return Directive.LINE;
	}

	/**
	 * Returning false tells Velocity not to put a scope object for this directive into the
	 * context.
	 */
	@Override
	public boolean isScopeProvided() {
		return false;
	}

	@Override
	protected void doInit(InternalContextAdapter internalContext,
			ViewToolContext context, Writer writer, Node node) {
		if (node.jjtGetNumChildren() != 1) {
			throw new VelocityException("#valid(): argument missing at  #valid(ConstraintViolationException)" + Log.formatFileString(this));
		}
	}

	@Override
	protected boolean doRender(InternalContextAdapter internalContext,
			ViewToolContext context, Writer writer, Node node)
			throws IOException, ResourceNotFoundException, ParseErrorException,
			MethodInvocationException {
		Object exception = ((SimpleNode) node.jjtGetChild(0)).value(internalContext);
		if (exception == null) {
			return false;
		}
		if (exception instanceof ConstraintViolationException) {
			writer.write("<script>\n");
			// Violations are visited in whatever order the exception's set yields them, so the
			// order of the calls is not fixed.
			for (Iterator it = ((ConstraintViolationException)exception).getConstraintViolations().iterator(); it.hasNext();) {
				ConstraintViolation cv = (ConstraintViolation) it.next();				
				// Both values go inside single quotes; for example, path email and message
				// required produce formValidation('email','required'); on its own line.
				writer.write("formValidation('"+cv.getPropertyPath()+"','"+cv.getMessage()+"');\n");				
			}
			writer.write("</script>\n");			
		} else {
			return false;
		}

		// The render result is false on every path, including after the script has been written.
		return false;
	}

}
