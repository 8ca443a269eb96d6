package com.obnotix.core.web.taglib.jsp;

import com.obnotix.common.dict.service.IDictService;
import com.obnotix.core.commons.ServicesFactory;
import com.obnotix.core.entity.BaseDict;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 多选
 * jsp页面将以该标签显示多选字典数据
 * 
 */
public class MultiSelectTag extends TagSupport {

	/**
	 * Attribute values are set by the JSP container through the setters below; condition gets a
	 * default in initialize() and id one in doEndTag() when omitted.
	 */
	private String id;
	private String name;
	private String cssStyle;
	private String cssClass;
	private String maxlength;
	private String size;
	private String dictname;
	private String condition;
	private String relateOption;
	private IDictService dictService;
	private String value;

	/**
	 * Runs at the start of doEndTag, after all attributes are set. A null condition becomes "" so it
	 * is printed empty in the onclick call.
	 */
	private void initialize() {
		dictService = ServicesFactory.getBean("dictService");
		if (condition == null) {
			condition = "";
		}
	}

	@Override
	public void release() {
		dictService = null;
		super.release();
	}

	@Override
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}

	@Override
	public int doEndTag() throws JspException {
		initialize();
		// When id is not given, name must be set, because the id is built from it for this use only
		// (the handler is reused) with dots turned into underscores, e.g. "user.dept" gives "user_dept".
		String id = (this.id == null || "".equals(this.id)) ? name.replace('.', '_') : this.id;
		JspWriter jspOut = pageContext.getOut();
		// Looks the value up as a request attribute or bean path first, then as a request
		// parameter; gives "" when nothing is found, never null.
		String zddm = ValueStack.findString(value,pageContext.getRequest());
		String dictvalue = "";
		// The literal text "null" counts as no value, so the dictionary is not queried and the
		// visible box stays empty.
		if (zddm != null && !zddm.equals("") && !zddm.equals("null")) {
			BaseDict dict = dictService.getValueByDictListKey(dictname,
					condition, zddm);
			if (dict != null) {
				dictvalue = dict.getMC();
			}
		}
		
		
		try {
			// Three elements are written: a read-only text box showing the dictionary name, a
			// "..." button, and a hidden input carrying the code. The text box uses name "mc"+name
			// and id id+"mc"; the hidden input keeps the real name and id so the code is what gets
			// submitted.
			jspOut.print("<input type=\"text\"");
			jspOut.print(" name=\"");
			jspOut.print(name == null ? "" : "mc" + name);
			jspOut.print("\"");

			if (maxlength != null) {
				jspOut.print(" maxlength=\"");
				jspOut.print(maxlength);
				jspOut.print("\"");
			}
			
			jspOut.print(" value=\"");
			jspOut.print(escapeHtml(dictvalue));
			jspOut.print("\"");

			jspOut.print(" id=\"");
			jspOut.print(id + "mc");
			jspOut.print("\"");

			if (cssClass != null) {
				jspOut.print(" class=\"");
				jspOut.print(cssClass);
				jspOut.print("\"");
			}

			if (cssStyle != null) {
				jspOut.print(" style=\"");
				jspOut.print(cssStyle);
				jspOut.print("\"");
			}
			
			if (size != null) {
				jspOut.print(" size=\"");
				jspOut.print(size);
				jspOut.print("\"");
			}
			// The same onclick is given to the text box and the button. It passes both ids so the
			// script can fill the shown name and the hidden code; relateOption runs after
			// MultiSelectOnClick in the same handler.
			StringBuffer onclick = new StringBuffer();
			onclick.append("onclick=\"MultiSelectOnClick('" + id + "','" + id
					+ "mc" + "','" + dictname + "','" + escapeHtml(StringEscapeUtils.escapeEcmaScript(condition)) + "');");
			if (relateOption != null && !relateOption.equals(""))
				onclick.append(relateOption);
			onclick.append("\"");
			jspOut.print(onclick.toString());
			jspOut
					.println(" readonly=\"readonly\" title=\"请单击该输入框选择弹出字典输入\"/>");
			jspOut.println("<input type=\"button\" name=\"" + id
					+ "Button\" value=\"...\" class=\"SmallButton\" "
					+ "style=\"width:22px\" ");
			jspOut.print(onclick.toString());
			// -1 keeps the button out of the tab order.
			jspOut.print(" TABINDEX=\"-1\"/>");

			jspOut.println("<input type=\"hidden\" name=\"" + name + "\" " + "value=\"" + escapeHtml(zddm)
					+ "\" id=\"" + id + "\" />");
		} catch (IOException ex) {
			// The IOException is not attached to the new exception.
			throw new JspTagException("错误");
		}

		return super.doEndTag();
	}

	/**
	 * 转义输出到 html 属性中的值
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * @return Returns the id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the cssStyle.
	 */
	public String getCssStyle() {
		return cssStyle;
	}

	/**
	 * @param cssStyle
	 *            The cssStyle to set.
	 */
	public void setCssStyle(String cssStyle) {
		this.cssStyle = cssStyle;
	}

	/**
	 * @return Returns the cssClass.
	 */
	public String getCssClass() {
		return cssClass;
	}

	/**
	 * @param cssClass
	 *            The cssClass to set.
	 */
	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	
	
	/**
	 * @return Returns the size.
	 */
	public String getSize() {
		return size;
	}

	/**
	 * @param size
	 *            The size to set.
	 */
	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * 字典名
	 */
	public String getDictname() {
		return dictname;
	}

	/**
	 * 字典名
	 */
	public void setDictname(String dictname) {
		this.dictname = dictname;
	}

	/**
	 * 条件 按以下格式填写条件 属性名1：属性值1,属性名2：属性值2。。。，属性值是字符的要加 ‘’
	 * 比如 这里有个ISVALID字段 值为2的表示有效 1是无效 0 是删除那么可以填写这样的条件
	 * dictid="dic_wsbm",isValid=2 就是返回那些ISVALID字段值为2的
	 */
	public String getCondition() {
		return condition;
	}

	/**
	 * 条件 按以下格式填写条件 属性名1：属性值1,属性名2：属性值2。。。，属性值是字符的要加 ‘’
	 * 比如 这里有个ISVALID字段 值为2的表示有效 1是无效 0 是删除那么可以填写这样的条件
	 * dictid="dic_wsbm",isValid=2 就是返回那些ISVALID字段值为2的
	 */
	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getMaxlength() {
		return maxlength;
	}

	public void setMaxlength(String maxlength) {
		this.maxlength = maxlength;
	}

	public String getRelateOption() {
		return relateOption;
	}

	public void setRelateOption(String relateOption) {
		this.relateOption = relateOption;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

}
