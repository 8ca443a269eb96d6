package com.obnotix.stub.birt;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * STAND-IN, not the BIRT report viewer: the report renderer is not rebuilt. This plain servlet answers
 * at /frameset, the viewer URL that the generated report parameter pages
 * (com.obnotix.birt.report.BuildSerivce) post to, and only shows what it was sent: the report (the
 * viewer parameter __report, the design path relative to the web root, with __title) and every other
 * parameter with its values, all HTML-escaped. It reads no design file and runs no query.
 */
@WebServlet("/frameset")
public class BirtViewerStubServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		show(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		show(req, resp);
	}

	private void show(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		req.setCharacterEncoding("UTF-8");
		resp.setContentType("text/html;charset=UTF-8");
		resp.setHeader("Cache-Control", "no-store");
		String report = req.getParameter("__report");
		String title = req.getParameter("__title");
		PrintWriter out = resp.getWriter();
		out.println("<!DOCTYPE html>");
		out.println("<html><head><meta charset=\"UTF-8\"><title>报表(替身)</title>");
		out.println("<style>body{font-family:sans-serif;font-size:14px;margin:8px}"
				+ "table{border-collapse:collapse}td,th{border:1px solid #ccc;padding:3px 6px}</style>");
		out.println("</head><body>");
		out.println("<p>报表查看器的替身：报表引擎没有重建，这里只显示收到的报表和参数。</p>");
		out.println("<h3>" + escape(title == null || title.isEmpty() ? report : title) + "</h3>");
		out.println("<p>报表：<span id=\"report\">" + escape(report) + "</span></p>");
		List<String> names = new ArrayList<String>();
		for (Enumeration<String> e = req.getParameterNames(); e.hasMoreElements();) {
			String n = e.nextElement();
			if (!"__report".equals(n) && !"__title".equals(n)) {
				names.add(n);
			}
		}
		Collections.sort(names);
		out.println("<table><tr><th>参数</th><th>值</th></tr>");
		for (String n : names) {
			String[] values = req.getParameterValues(n);
			StringBuilder v = new StringBuilder();
			for (int i = 0; values != null && i < values.length; i++) {
				v.append(i > 0 ? ", " : "").append(escape(values[i]));
			}
			out.println("<tr><td>" + escape(n) + "</td><td>" + v + "</td></tr>");
		}
		if (names.isEmpty()) {
			out.println("<tr><td colspan=\"2\">没有参数</td></tr>");
		}
		out.println("</table></body></html>");
	}

	private static String escape(String s) {
		return s == null ? "" : StringEscapeUtils.escapeHtml4(s);
	}
}
