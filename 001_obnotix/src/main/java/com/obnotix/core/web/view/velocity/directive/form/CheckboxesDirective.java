/*
 * Velocity line directive #checkboxes that renders one checkbox and label for each element of a
 * collection. doInit requires five arguments. doRender checks them in order: the field name, an
 * optional collection of already chosen objects, the item collection, and the property names used
 * for each item's label and value. Those properties are read by reflection. An item is checked
 * when checkPath finds a chosen object with an equal value in the same property, and a hidden
 * field named with an underscore prefix follows the boxes.
 */
package com.obnotix.core.web.view.velocity.directive.form;

import com.obnotix.core.web.view.velocity.directive.AbstractDirective;
import com.obnotix.utils.Reflections;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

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
 * #checkboxes(name,path,items,label,value)<br/>
 * 多选框
 * name:多选框，name
 * path：选中项
 * items:获取到的全部数据
 * label：label
 * value:值
 */
public class CheckboxesDirective extends AbstractDirective {
	@Override
	public String getName() {
		return "checkboxes";
	}

	@Override
	public int getType() {
		return Directive.LINE;
	}

	@Override
	protected void doInit(InternalContextAdapter internalContext,
			ViewToolContext context, Writer writer, Node node) {
		// The order is name, path, items, itemLabel, itemValue, which is how doRender reads the
		// children.
		if (node.jjtGetNumChildren() != 5) {
			throw new VelocityException(
					"#checkboxes(): argument missing at  #checkboxes(path,items,itemLabel,itemValue;)"
							+ Log.formatFileString(this));
		}
	}

	@Override
	protected boolean doRender(InternalContextAdapter internalContext,
			ViewToolContext context, Writer writer, Node node)
			throws IOException, ResourceNotFoundException, ParseErrorException,
			MethodInvocationException {
		// 名字
		String name = ((SimpleNode) node.jjtGetChild(0)).value(internalContext).toString();
		if (!(name instanceof String)) {
			throw new VelocityException(
					"#checkboxes(name,path,items,itemLabel,itemValue): path argument is not Collection type");
		}
		// 选中的值
		Object path = ((SimpleNode) node.jjtGetChild(1)).value(internalContext);
		// path may be null, which means nothing is checked; any other value must be a Collection.
		if ((path != null) && (!(path instanceof Collection))) {
			throw new VelocityException(
					"#checkboxes(name,path,items,itemLabel,itemValue): path argument is not Collection type");
		}
		// 列表值
		Object items = ((SimpleNode) node.jjtGetChild(2)).value(internalContext);

		// items cannot be null, because null fails the instanceof test and throws.
		if (!(items instanceof Collection)) {
			throw new VelocityException(
					"#checkboxes(name,path,items,itemLabel,itemValue): items argument is not Collection type");
		}
		// 显示数据标签
		String itemLabel = ((SimpleNode) node.jjtGetChild(3)).value(internalContext).toString();
		if (itemLabel.isEmpty()) {
			throw new VelocityException(
					"#checkboxes(name,path,items,itemLabel,itemValue): itemLabel argument is not null");
		}
		// 列表值对象
		String itemValue = ((SimpleNode) node.jjtGetChild(4)).value(internalContext).toString();
		if (itemValue.isEmpty()) {
			throw new VelocityException(
					"#checkboxes(name,path,items,itemLabel,itemValue): itemValue argument is not null");
		}
		try {
			StringBuffer html = new StringBuffer();
			// The array position gives each box a 1-based id suffix, so name tags with three items
			// produces ids tags1, tags2 and tags3, which the matching label for attributes reuse.
			Object[] itemsOfArray = ((Collection) items).toArray();
			for (int i = 0; i < itemsOfArray.length; i++) {
				Object p = itemsOfArray[i];
				html.append("<span><input id=\"" + name + (i + 1)
						+ "\" type=\"checkbox\" name=\"" + name + "\" value=\""
						+ Reflections.getFieldValue(p, itemValue) + "\"").append(checkPath((Collection) path, itemValue, Reflections.getFieldValue(p, itemValue))).append("/>");

				html.append("<label for=\"" + name + (i + 1) + "\"")
						.append(" class=\"checkboxLabel\">")
						.append(Reflections.getFieldValue(p, itemLabel))
						.append("</label></span>");
			}
			// The hidden field _name with value on is written after the boxes, even when items is
			// empty.
			html.append("<input type=\"hidden\" name=\"_" + name +"\" value=\"on\" />");
			writer.write(html.toString());
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the checked attribute text or an empty string, by reading the itemValue property
	 * from each chosen object and comparing it with the item's value through the item value's
	 * equals.
	 */
	private String checkPath(Collection path, String itemValue, Object checkedItemValue) {
		// A null or empty path and a null item value both mean unchecked.
		if ((path == null) || (path.size() == 0)) {
			return "";
		}
		if (checkedItemValue == null) {
			return "";
		}
		Iterator e = path.iterator();
		while (e.hasNext()) {
			Object obj = e.next();
			// Stops at the first equal entry; for example, items with values 1, 2 and 3 and a path
			// holding one object with value 2 checks only the second box.
			if (checkedItemValue.equals(Reflections.getFieldValue(obj, itemValue))) {
				return "checked=\"checked\"";
			}
		}

		return "";
	}
}
