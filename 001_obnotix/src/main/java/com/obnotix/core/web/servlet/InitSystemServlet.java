/*
 * Servlet used only for startup: when the container initializes it, it hands the servlet context
 * to InitSystemService.runInits.
 */
package com.obnotix.core.web.servlet;

import com.obnotix.core.web.InitSystemService;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 初始化系统组件的servlet，启动时交由InitSystemService执行各项初始化。
 */
public class InitSystemServlet extends GenericServlet {
	@Override
	public void init() throws ServletException {
		InitSystemService.runInits(getServletContext());
	}

	@Override
	public void service(ServletRequest req, ServletResponse res)
			throws ServletException, IOException {
		// Any request routed to this servlet is refused with an exception.
		throw new UnsupportedOperationException();
	}
}
