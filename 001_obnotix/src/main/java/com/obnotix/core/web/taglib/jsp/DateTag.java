/*
 * JSP tag that prints a date found by ValueStack.findValue under the name attribute. It formats
 * the date with the format pattern or, when there is none, the default locale's medium date-time
 * style. Only Date and Calendar values are printed; anything else, null or a lookup error prints
 * nothing.
 */
package com.obnotix.core.web.taglib.jsp;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class DateTag extends TagSupport {
	private String name;
	private String format;

	private void initialize() {  
	}

	public void release() {
		super.release();
	}

	public int doStartTag() throws JspException {
		return (super.doStartTag());
	}

	public int doEndTag() throws JspException {
		String msg = null;
		Date date = null;
		try {
			Object dateObject = ValueStack.findValue(name,
					pageContext.getRequest());
			if (dateObject != null) {
				if (dateObject instanceof Date) {
					date = (Date) dateObject;
				} else if (dateObject instanceof Calendar) {
					// A Calendar is reduced to its instant through getTime().
					date = ((Calendar) dateObject).getTime();
				}
			}
		} catch (Exception e) {
			msg = "";
		}

		JspWriter jspOut = pageContext.getOut();
		try {
			if (date != null) {
				if (null == format) {
					msg = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
							DateFormat.MEDIUM).format(date);
				} else {
					// A new SimpleDateFormat is built from the format attribute on each call; an
					// invalid pattern throws IllegalArgumentException here, which the IOException
					// handler below does not catch.
					msg = new SimpleDateFormat(format).format(date);
				}
			}
			
			if(null != msg)
				jspOut.write(msg);
		} catch (IOException ex) {
			throw new JspTagException("错误");
		}
		return super.doEndTag();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * @param format the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}
}
