/*
 * Resolves where generated report files live on disk and the URLs used to open them, by joining a
 * cached web root with directory settings read through AppInfo. `init` sets the web root from
 * `ServletContext.getRealPath("/")`. If `init` has never run, `getWebRoot` takes the servlet
 * context from the current request, so the disk-path getters must then run on a request-bound
 * thread. `getReportPathForViewer`, `getViewUrl` and `getViewerUrl` use only the settings and
 * never touch the web root.
 */
package com.obnotix.birt;

import com.obnotix.core.commons.AppInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletContext;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 报表(BIRT)的目录设置，取自jquick.properties：
 * <ul>
 * <li>birt.report.path：报表设计(.rptdesign)目录</li>
 * <li>birt.view.path：报表参数页面目录</li>
 * <li>birt.view.ext：参数页面扩展名(含点)</li>
 * <li>birt.viewer.url：报表查看器地址(参数页面提交的目标)</li>
 * </ul>
 * 目录相对于web根目录(ServletContext.getRealPath("/"))，以/结尾。
 */
public final class BirtEngine {

	/** 报表设计文件扩展名 */
	public static final String REPORT_FILE_EXT = ".rptdesign";

	/**
	 * Volatile so that a root set by `init` on one thread is seen by the others; it stays null
	 * until `init` runs or the first request-bound lookup happens.
	 */
	private static volatile String webRoot;

	private BirtEngine() {
	}

	/**
	 * 以ServletContext确定web根目录
	 */
	public static void init(ServletContext servletContext) {
		String real = servletContext.getRealPath("/");
		// Always ending with the separator lets the getters append the directory setting directly;
		// for example, "/srv/app" becomes "/srv/app/" on Unix.
		webRoot = real.endsWith(File.separator) ? real : real + File.separator;
	}

	/**
	 * web根目录，以分隔符结尾；尚未确定时取当前请求的ServletContext
	 */
	private static String getWebRoot() {
		// `RequestContextHolder.currentRequestAttributes` throws `IllegalStateException` when no
		// request is bound to the thread, so this fallback works only inside request handling.
		if (webRoot == null) {
			init(((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest()
					.getServletContext());
		}
		return webRoot;
	}

	/**
	 * 报表设计目录
	 */
	public static String getOutputReportPath() {
		return getWebRoot() + setting("birt.report.path");
	}

	/**
	 * 参数页面目录
	 */
	public static String getOutputViewPath() {
		return getWebRoot() + setting("birt.view.path");
	}

	/**
	 * 参数页面扩展名，含前导点
	 */
	public static String getOutputViewFileExt() {
		return setting("birt.view.ext");
	}

	/**
	 * 报表查看器地址(相对于应用上下文)
	 */
	public static String getViewerUrl() {
		return setting("birt.viewer.url");
	}

	/**
	 * 报表设计文件相对于web根目录的路径
	 */
	public static String getReportPathForViewer(String reportName) {
		// The result is relative to the web root, unlike `getOutputReportPath`; for example, path
		// "reports/" and name "sales" give "reports/sales.rptdesign".
		return setting("birt.report.path") + reportName + REPORT_FILE_EXT;
	}

	/**
	 * 参数页面的地址(相对于应用上下文，以/开头，名称经URL编码)
	 */
	public static String getViewUrl(String reportName) {
		// A null name yields null rather than a URL.
		if (reportName == null) {
			return null;
		}
		try {
			// `URLEncoder` uses form encoding, turning spaces into "+", which a path does not
			// decode, hence the "%20" replacement: "a b" with ".jsp" becomes "a%20b.jsp". Only the
			// file name is encoded; the directory setting is inserted unchanged.
			return "/" + setting("birt.view.path")
					+ URLEncoder.encode(reportName + getOutputViewFileExt(), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every JVM must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The setting is read on every call; nothing here caches it.
	 */
	private static String setting(String key) {
		return AppInfo.getAppInfo().getSetting(key);
	}
}
