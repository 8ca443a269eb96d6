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
 * Same markup as DictListTag, except that both visible controls call dictTreeOnClick. The text box
 * shows the dictionary name (MC), and the hidden input posts the code under name.
 */
public class DictTreeTag extends TagSupport {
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
	 * Runs on every doEndTag. A null condition becomes "" for the onclick arguments.
	 */
	private void initialize() {
		dictService = ServicesFactory.getBean("dictService");
		if(condition == null)
			condition = "";
	}

	/**
	 * Only the service reference is dropped; initialize fetches it again on the next use.
	 */
	public void release() {
		dictService = null;
		super.release();
	}

	public int doStartTag() throws JspException {
		return (super.doStartTag());
	}

	public int doEndTag() throws JspException {
		initialize();
		// A missing id comes from name for this use only (the handler is reused), with dots
		// replaced, e.g. "a.b" gives "a_b", so name must then be non-null.
		String id = (this.id == null || "".equals(this.id)) ? name.replace('.', '_') : this.id;
		
		JspWriter jspOut = pageContext.getOut();
		String zddm = ValueStack.findString(value,pageContext.getRequest());
		String dictvalue = "";
			// A null, empty or literal "null" code skips the lookup, and the display text stays
			// empty.
			if (zddm != null && !zddm.equals("")&& !zddm.equals("null")) {
				BaseDict dict = dictService.getValueByDictListKey(dictname,condition,zddm);
				if (dict != null) {
					dictvalue = dict.getMC();
				}
			}
		try {
			jspOut.print("<input type=\"text\"");
			//输出name属性
			jspOut.print(" name=\"");
			// The display field posts under "mc" + name so it does not share a name with the
			// hidden field that posts the code.
			jspOut.print(name == null ? "" : "mc" + name);
			jspOut.print("\"");
			if (maxlength != null) {
				jspOut.print(" maxlength=");
				jspOut.print("\"");
				jspOut.print(maxlength);
				jspOut.print("\"");
			}
			
			jspOut.print(" value=\"");
			jspOut.print(escapeHtml(dictvalue));
			jspOut.print("\"");
			
			//输出id属性
			jspOut.print(" id=\"");
			// The visible field gets id + "mc" and the hidden field keeps id, and the onclick call
			// passes both.
			jspOut.print(id+"mc");
			jspOut.print("\"");
			//输出class属性
			if(cssClass != null) {
				jspOut.print(" class=\"");
				jspOut.print(cssClass);
				jspOut.print("\"");
			}
			//输出cssstyle属性
			if (cssStyle != null) {
				jspOut.print(" style=\"");
				jspOut.print(cssStyle);
				jspOut.print("\"");
			}
			//输出size属性
			if (size != null) {
				jspOut.print(" size=\"");
				jspOut.print(size);
				jspOut.print("\"");
			}
			//输出onclick属性
			StringBuffer onclick = new StringBuffer();
			// Produces e.g. onclick="dictTreeOnClick('a_b','a_bmc','dept','');". A non-empty
			// relateOption is appended after the semicolon and runs after the call.
			onclick.append("onclick=\"dictTreeOnClick('");
			onclick.append(id).append("','");
			onclick.append(id+"mc").append("','");
			onclick.append(dictname).append("','");
			onclick.append(escapeHtml(StringEscapeUtils.escapeEcmaScript(condition))).append("');");
			if(relateOption != null && !relateOption.equals(""))
				onclick.append(relateOption);
			onclick.append("\"");
			
			jspOut.print(onclick.toString());
			jspOut.println(" readonly=\"readonly\" title=\"请单击该输入框选择弹出字典输入\"/>");
			
			// The button reuses the same onclick, and TABINDEX -1 keeps it out of keyboard tab
			// order.
			jspOut.println("<input type=\"button\" name=\""+id+"Button\" value=\"...\" class=\"SmallButton\" style=\"width:22px\" ");
			jspOut.print(onclick.toString());
			jspOut.print(" TABINDEX=\"-1\"/>");
			
			jspOut.println("<input type=\"hidden\" name=\""+name+"\" value=\""+escapeHtml(zddm)+"\" id=\""+id+"\" />");			
		} catch(IOException ex) {
			throw new JspTagException("错误");
		}
		return (super.doEndTag());
	}

	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&#39;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the cssStyle
	 */
	public String getCssStyle() {
		return cssStyle;
	}

	/**
	 * @param cssStyle
	 *            the cssStyle to set
	 */
	public void setCssStyle(String cssStyle) {
		this.cssStyle = cssStyle;
	}

	/**
	 * @return the cssClass
	 */
	public String getCssClass() {
		return cssClass;
	}

	/**
	 * @param cssClass
	 *            the cssClass to set
	 */
	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	/**
	 * @return the size
	 */
	public String getSize() {
		return size;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * @return the dictname
	 */
	public String getDictname() {
		return dictname;
	}

	/**
	 * @param dictname the dictname to set
	 */
	public void setDictname(String dictname) {
		this.dictname = dictname;
	}

	/**
	 * @return the condition
	 */
	public String getCondition() {
		return condition;
	}

	/**
	 * @param condition the condition to set
	 */
	public void setCondition(String condition) {
		this.condition = condition;
	}

	/**
	 * @return the maxlength
	 */
	public String getMaxlength() {
		return maxlength;
	}

	/**
	 * @param maxlength the maxlength to set
	 */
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
