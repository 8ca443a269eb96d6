/*
 * Block directive that shows its body only when PrivilegeCheckUtils grants an action on a given
 * entity for the current request. It expects three children: the entity, the action method and the
 * body. doInit checks the count and saves the body's source text. doRender evaluates that text as
 * a template when the check passes, and otherwise returns false with no output.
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

/**
 * 权限控制数据指令
 *
 */
public class PermissionForDataDirective extends AbstractDirective {

	/**
	 * Set by doInit just before doRender reads it on the same render call.
	 */
	private String bodyText;

	public String getName() {
		return "permissionForData";
	}

	public int getType() {
		return BLOCK;
	}

	/**
	 * Velocity adds no scope object named after the directive while the body renders.
	 */
	public boolean isScopeProvided() {
		return false;
	}

	@Override
	protected void doInit(InternalContextAdapter internalContext, ViewToolContext context, Writer writer, Node node) {
		if (node.jjtGetNumChildren() != 3) {
			throw new VelocityException(
					"#permissionForData(): argument missing at  #permissionForData(entity,actionMethod)"
							+ Log.formatFileString(this));
		}
		this.bodyText = node.jjtGetChild(2).literal();
	}

	@Override
	protected boolean doRender(InternalContextAdapter internalContext, ViewToolContext context, Writer writer,
			Node node) throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException {
		// The entity is passed as its evaluated object, not converted to a string, and may be
		// null.
		Object entity = node.jjtGetChild(0).value(internalContext);
		String actionMethod = ((SimpleNode) node.jjtGetChild(1)).value(internalContext).toString();
		if (actionMethod != null && bodyText != null) {
			// null is passed where PermissionForDataAndClassDirective passes a class name, so the
			// check runs on the entity and the action alone.
			if (PrivilegeCheckUtils.checkPrivilege(entity, null, actionMethod, context.getRequest())) {
				context.getVelocityEngine().evaluate(context, writer, "permissionForData", bodyText);
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
}
