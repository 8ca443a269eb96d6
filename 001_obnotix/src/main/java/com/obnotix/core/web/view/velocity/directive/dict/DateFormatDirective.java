/*
 * Velocity line directive #dateFormat that renders a date argument as text using a pattern
 * argument. doInit rejects any call that does not have exactly two arguments. doRender evaluates
 * the pattern first and the value second, accepts a Date or a Calendar, formats it with
 * SimpleDateFormat and writes the text. It returns false and writes nothing for a null value, for
 * any other type, or when formatting throws.
 */
package com.obnotix.core.web.view.velocity.directive.dict;

import com.obnotix.core.web.view.velocity.directive.AbstractDirective;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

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
 * 首选use dateFormat(dateforamt,value) 
 *	// 日期格式化
 *	#dateFormat($dateformat,$date)
 */
public class DateFormatDirective extends AbstractDirective {
	@Override
	public String getName() {
		return "dateFormat";
	}

	@Override
	public int getType() {
		return Directive.LINE;
	}

	@Override
	protected void doInit(InternalContextAdapter internalContext,
			ViewToolContext context, Writer writer, Node node) {
		// The pattern is child 0 and the value is child 1, which is the order doRender reads them.
		if (node.jjtGetNumChildren() != 2) {
			throw new VelocityException(
					"#dateFormat(): argument missing at  #dateFormat(dateFieldName,dateFormat)"
							+ Log.formatFileString(this));
		}
	}

	@Override
	protected boolean doRender(InternalContextAdapter internalContext,
			ViewToolContext context, Writer writer, Node node)
			throws IOException, ResourceNotFoundException, ParseErrorException,
			MethodInvocationException {
		// 格式
		String dateFormat = ((SimpleNode) node.jjtGetChild(0)).value(internalContext).toString();
		// 日期对象
		Object dateFieldData = ((SimpleNode) node.jjtGetChild(1)).value(internalContext);
		// 日期文本
		String dateValue = null;
		// 日期对象
		Date dateObject = null;
		try {
			if (dateFieldData == null) {
				return false;
			}
			if (dateFieldData instanceof Date) {
				dateObject = (Date) dateFieldData;

			} else if (dateFieldData instanceof java.util.Calendar) {
				// A Calendar is reduced to its instant through getTime, so the output uses the
				// formatter's default time zone rather than the calendar's.
				dateObject = ((java.util.Calendar) dateFieldData).getTime();
			}
			if (dateObject != null) {
				if (dateFormat == null) {
					dateValue = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
									DateFormat.MEDIUM).format(dateObject);
				} else {
					// A new formatter is built on each call; for example, pattern HH:mm on an
					// instant at five past nine gives 09:05. An invalid pattern throws
					// IllegalArgumentException, which the catch below turns into false.
					dateValue = new SimpleDateFormat(dateFormat)
							.format(dateObject);
				}
			}
			// Reached with no text when the value was neither a Date nor a Calendar, for example a
			// String.
			if (dateValue == null) {
				return false;
			}
			writer.write(dateValue);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

}
