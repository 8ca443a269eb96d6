package com.obnotix.core.web.taglib.jsp;

import com.obnotix.common.dict.service.IDictService;
import com.obnotix.core.commons.ServicesFactory;
import com.obnotix.core.entity.BaseDict;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Renders a select filled from dictionary dictname. Each option uses DM as its value and MC as its
 * text, and an option is marked selected when its DM equals the value resolved from value.
 */
public class DictSelectTag extends TagSupport {
	private String id;
	private String name;

	private String cssStyle;
	private String cssClass;
	private String multiple;
	private String size;
	private String emptyOption;
	private String value;
	private String dictname;
	private String condition;
	//select onchange事件
	private String onchange;
	
	private IDictService dictService;

	private void initialize() {
		dictService = ServicesFactory.getBean("dictService");
	}

	public void release() {
		dictService = null;
		super.release();
	}

	public int doStartTag() throws JspException {
		return (super.doStartTag());
	}

	/**
	 * The service is fetched again on every render because release clears it.
	 */
	public int doEndTag() throws JspException {
		initialize();
		JspWriter jspOut = pageContext.getOut();

		try {
			jspOut.print("<select");
			//输出select name 属性
			if (name != null) {
				jspOut.print(" name=\"");
				jspOut.print(name);
				jspOut.print("\"");
			}
			//输出select id 属性
			if (id != null) {
				jspOut.print(" id=\"");
				jspOut.print(id);
				jspOut.print("\"");
			}
			//输出select style 属性
			if (cssStyle != null) {
				jspOut.print(" style=\"");
				jspOut.print(cssStyle);
				jspOut.print("\"");
			}
			//输出select cssClass 属性
			if (cssClass != null) {
				jspOut.print(" class=\"");
				jspOut.print(cssClass);
				jspOut.print("\"");
			}
			//输出select multiple属性
			if (multiple != null) {
				// Any non-null multiple, even "false", renders multiple="multiple".
				jspOut.print(" multiple=\"");
				jspOut.print("multiple");
				jspOut.print("\"");
			}
			//输出select size属性
			if (size != null) {
				jspOut.print(" size=\"");
				jspOut.print(size);
				jspOut.print("\"");
			}
			//输出select onchange属性
			if (onchange != null) {
				jspOut.print(" onchange=\"");
				jspOut.print(onchange);
				jspOut.print("\"");
			}
			jspOut.println(">");
			
			//处理<option/>
			if(emptyOption != null && emptyOption.equalsIgnoreCase("true"))
				jspOut.println("<option value=\"\"></option>");
			
            // zddm may be null; no DM then equals it and no option is selected.
            String zddm = ValueStack.findString(value,pageContext.getRequest());
            
            List<BaseDict> vlist = null;
            
            // A condition written as %{expr} is treated as an expression. The wrapper is stripped,
            // e.g. "%{deptId}" becomes "deptId", and that name is resolved through ValueStack
            // before the query.
            if(condition != null && condition.startsWith("%{") && condition.endsWith("}"))
            {
                condition = condition.substring(2, condition.length()-1);
            	//取出真正的condition
                condition = ValueStack.findString(condition, pageContext.getRequest());
            }
            	
            
            // A null or blank condition, including an expression that resolved to null, loads the
            // whole dictionary through selectByTblNameZdlx.
            if(condition != null && !condition.trim().equals("")){
            	vlist = dictService.selectByTblNameZdlxCondition(dictname,condition);
            }
            else
            {
            	vlist = dictService.selectByTblNameZdlx(dictname);
            }
            String select = "";
            for(BaseDict d : vlist)
            {
            	// The match is exact and case-sensitive, and zddm is a single string, so even with
            	// multiple set, only options carrying that one code are preselected.
            	if(d.getDM().equals(zddm))
            		select = "selected=\"selected\"";
            	else
            		select = "";
            	jspOut.println("<option "+select+" value=\""+StringEscapeUtils.escapeHtml4(d.getDM())+"\">"+StringEscapeUtils.escapeHtml4(d.getMC())+"</option>");
            }
			
            
			jspOut.println("</select>");
		} catch (IOException ex) {
			throw new JspTagException("错误");
		}

		return (super.doEndTag());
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
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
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
	 * @return the emptyOption
	 */
	public String getEmptyOption() {
		return emptyOption;
	}

	/**
	 * @param emptyOption
	 *            the emptyOption to set
	 */
	public void setEmptyOption(String emptyOption) {
		this.emptyOption = emptyOption;
	}

	/**
	 * @return the multiple
	 */
	public String getMultiple() {
		return multiple;
	}

	/**
	 * @param multiple
	 *            the multiple to set
	 */
	public void setMultiple(String multiple) {
		this.multiple = multiple;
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
	 * @return the onchange
	 */
	public String getOnchange() {
		return onchange;
	}

	/**
	 * @param onchange the onchange to set
	 */
	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}
}
