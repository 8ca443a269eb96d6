package com.obnotix.core.web.servlet;

import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.ModelAndView;

/**
 * 系统的Spring MVC前端控制器
 */
public class CustomDispatchServlet extends DispatcherServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * A new, empty ModelAndView for each handler call.
	 */
	public static ModelAndView getModelAndView() {
		return new ModelAndView();
	}
}
