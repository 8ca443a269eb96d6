/*
 * Velocity line directive #dictProperty that turns a dictionary key into its display name. doInit
 * checks for exactly two arguments and fetches the dictionary service bean once, caching it in a
 * field that later renders of this directive instance share. doRender evaluates the key and the
 * dictionary name, looks up the entry and writes its getMC() text HTML-escaped.
 */
package com.obnotix.core.web.view.velocity.directive.dict;

import com.obnotix.common.dict.service.IDictService;
import com.obnotix.core.commons.ServicesFactory;
import com.obnotix.core.entity.BaseDict;
import com.obnotix.core.web.view.velocity.directive.AbstractDirective;

import java.io.IOException;
import java.io.Writer;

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
 * 首选：#dictProperty(value,dictname) 
 * 
 * 转换字典信息 
 * #dictProperty($value,$dictname) $value 为字典key,$dictname 字典名称
 */
public class DictPropertyDirective extends AbstractDirective {
	/**
	 * Filled lazily in doInit from ServicesFactory under the bean name dictService; doRender
	 * depends on doInit having run first.
	 */
	private IDictService dictService;

	@Override
	public String getName() {
		return "dictProperty";
	}

	@Override
	public int getType() {
		return Directive.LINE;
	}

	@Override
	protected void doInit(InternalContextAdapter internalContext,
			ViewToolContext context, Writer writer, Node node) {
		if (node.jjtGetNumChildren() != 2) {
			throw new VelocityException(
					"#dictProperty(): argument missing at  #dictProperty(value,dictname)"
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
		// 字典值
		String value = null;
		try {
			// A key that evaluates to null makes toString throw; the exception is swallowed, so
			// the lookup goes ahead with a null key.
			value = ((SimpleNode) node.jjtGetChild(0)).value(internalContext).toString();
		} catch (Exception ex) {
		}
		// 字典名
		String dictname = ((SimpleNode) node.jjtGetChild(1)).value(internalContext).toString();
		try {

			// Looks up by dictionary name, then key; when no entry matches, the directive returns
			// false and writes nothing.
			BaseDict dict = dictService.getValueByDictKey(dictname, value);
			if (dict == null) {
				return false;
			}

			// Escaped with escapeHtml4, so a name such as A&B is written as A&amp;B.
			writer.write(StringEscapeUtils.escapeHtml4(dict.getMC()));

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
