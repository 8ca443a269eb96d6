package com.obnotix.birt;

import com.obnotix.core.commons.AppInfo;

import java.io.File;

import javax.servlet.ServletContext;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 报表(BIRT)的目录设置，取自jquick.properties：
 * <ul>
 * <li>birt.report.path：报表设计(.rptdesign)目录，缺省 WEB-INF/reports/</li>
 * <li>birt.view.path：报表参数页面目录，缺省 report/</li>
 * <li>birt.view.ext：参数页面扩展名(含点)，缺省 .jsp</li>
 * <li>birt.viewer.url：报表查看器地址(参数页面提交的目标)，缺省 /frameset</li>
 * </ul>
 * 相对路径相对于web根目录(ServletContext.getRealPath("/"))；返回的目录都以文件分隔符结尾。
 * web根目录依次取：init/setWebRoot设置的值、当前Spring web容器的ServletContext、系统属性 obnotix.webroot、
 * 工作目录下的 001_obnotix/src/main/webapp 或 src/main/webapp、工作目录。
 */
public final class BirtEngine {

	public static final String KEY_REPORT_PATH = "birt.report.path";
	public static final String KEY_VIEW_PATH = "birt.view.path";
	public static final String KEY_VIEW_EXT = "birt.view.ext";
	public static final String KEY_VIEWER_URL = "birt.viewer.url";

	/** 报表设计文件扩展名 */
	public static final String REPORT_FILE_EXT = ".rptdesign";

	private static volatile String webRoot;

	private BirtEngine() {
	}

	/**
	 * 以ServletContext确定web根目录(尚未确定时)
	 */
	public static void init(ServletContext servletContext) {
		if (webRoot == null && servletContext != null) {
			String real = servletContext.getRealPath("/");
			if (real != null) {
				webRoot = withSeparator(real);
			}
		}
	}

	/**
	 * 指定web根目录(null为重新查找)
	 */
	public static void setWebRoot(String path) {
		webRoot = path == null ? null : withSeparator(path);
	}

	/**
	 * web根目录，以分隔符结尾
	 */
	public static String getWebRoot() {
		if (webRoot == null) {
			try {
				WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
				if (wac != null) {
					init(wac.getServletContext());
				}
			} catch (RuntimeException e) {
				// 不在web容器中
			}
		}
		if (webRoot != null) {
			return webRoot;
		}
		String prop = System.getProperty("obnotix.webroot");
		if (prop != null && prop.trim().length() > 0) {
			return withSeparator(prop.trim());
		}
		for (String candidate : new String[] { "001_obnotix/src/main/webapp", "src/main/webapp" }) {
			File f = new File(candidate);
			if (f.isDirectory()) {
				return withSeparator(f.getAbsolutePath());
			}
		}
		return withSeparator(new File("").getAbsolutePath());
	}

	/**
	 * 报表设计目录，以分隔符结尾
	 */
	public static String getOutputReportPath() {
		return resolve(setting(KEY_REPORT_PATH, "WEB-INF/reports/"));
	}

	/**
	 * 参数页面目录，以分隔符结尾
	 */
	public static String getOutputViewPath() {
		return resolve(setting(KEY_VIEW_PATH, "report/"));
	}

	/**
	 * 参数页面扩展名，含前导点
	 */
	public static String getOutputViewFileExt() {
		String ext = setting(KEY_VIEW_EXT, ".jsp");
		return ext.startsWith(".") ? ext : "." + ext;
	}

	/**
	 * 报表查看器地址(相对于应用上下文)
	 */
	public static String getViewerUrl() {
		String url = setting(KEY_VIEWER_URL, "/frameset");
		return url.startsWith("/") ? url : "/" + url;
	}

	/**
	 * 报表设计文件相对于web根目录的路径(以/分隔)；设计目录不在web根目录下时为文件名
	 */
	public static String getReportPathForViewer(String reportName) {
		String file = reportName + REPORT_FILE_EXT;
		String root = new File(getWebRoot()).getAbsoluteFile().toURI().normalize().getPath();
		String dir = new File(getOutputReportPath()).getAbsoluteFile().toURI().normalize().getPath();
		if (!dir.endsWith("/")) {
			dir = dir + "/";
		}
		if (!root.endsWith("/")) {
			root = root + "/";
		}
		if (dir.startsWith(root)) {
			return dir.substring(root.length()) + file;
		}
		return file;
	}

	/**
	 * 参数页面的地址(相对于应用上下文，以/开头，名称经URL编码)；页面目录不在web根目录下时为null
	 */
	public static String getViewUrl(String reportName) {
		if (reportName == null) {
			return null;
		}
		String root = new File(getWebRoot()).getAbsoluteFile().toURI().normalize().getPath();
		String dir = new File(getOutputViewPath()).getAbsoluteFile().toURI().normalize().getPath();
		if (!root.endsWith("/")) {
			root = root + "/";
		}
		if (!dir.endsWith("/")) {
			dir = dir + "/";
		}
		if (!dir.startsWith(root)) {
			return null;
		}
		StringBuilder url = new StringBuilder("/");
		for (String segment : (dir.substring(root.length()) + reportName + getOutputViewFileExt()).split("/", -1)) {
			if (url.length() > 1) {
				url.append('/');
			}
			try {
				url.append(java.net.URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return url.toString();
	}

	private static String setting(String key, String defaultValue) {
		String value = null;
		try {
			value = AppInfo.getAppInfo().getSetting(key);
		} catch (RuntimeException e) {
			// 配置不可读时用缺省值
		}
		return value == null || value.trim().length() == 0 ? defaultValue : value.trim();
	}

	private static String resolve(String path) {
		File f = new File(path);
		if (!f.isAbsolute()) {
			f = new File(getWebRoot(), path);
		}
		return withSeparator(f.getAbsolutePath());
	}

	private static String withSeparator(String path) {
		return path.endsWith("/") || path.endsWith(File.separator) ? path : path + File.separator;
	}
}
