package com.obnotix.web.utils;

import com.obnotix.system.web.WebConstants;
import com.obnotix.system.web.dd.DataDict;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回路径工具。返回路径是站内、相对于应用上下文的路径（如 /manager/user/list.htm?pageNo=2），
 * 以URL编码(UTF-8)的形式通过参数 redirect_url 传递。
 */
public class ReturnPathUtils {

	private static final String UTF8 = "UTF-8";

	/**
	 * The encoded current request path (with query); defaultPath is encoded instead when the path
	 * is empty.
	 */
	public static String makeReturnPathDefaultUseCurrentRequestURI(HttpServletRequest request, String defaultPath) {
		String path = UrlUtils.buildRequestUrl(request);
		if (path.length() == 0) {
			path = defaultPath;
		}
		return path == null ? null : encode(path);
	}

	/**
	 * Redirects to the management login page with the return path (default: the current request)
	 * in redirect_url. The parameter value is encoded twice, so that after the container decodes
	 * it the login page holds the same encoded form a posted #backPageUrl field carries.
	 */
	public static void toLoginWithReturnPathDefaultIsCurrentRequestURI(HttpServletRequest request,
			HttpServletResponse response, String unencodedReturnPath) throws IOException {
		String path = unencodedReturnPath != null ? unencodedReturnPath : UrlUtils.buildRequestUrl(request);
		response.sendRedirect(request.getContextPath() + DataDict.getString("LOGIN_ADMIN_USER_URL")
				+ "?" + WebConstants.PARAMETER_RETURN_PATH + "=" + encode(encode(path)));
	}

	/**
	 * Reads and decodes the posted redirect_url. Only a path on this site is returned (starting
	 * with one "/"); anything else, or no parameter, gives defaultPath.
	 */
	public static String getAndDecodeReturnPath(HttpServletRequest request, String defaultPath) {
		String value = request.getParameter(WebConstants.PARAMETER_RETURN_PATH);
		if (value == null || value.trim().length() == 0) {
			return defaultPath;
		}
		String path;
		try {
			path = URLDecoder.decode(value.trim(), UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			return defaultPath;
		}
		return isLocalPath(path) ? path : defaultPath;
	}

	/**
	 * The encoded return path for the login page: the redirect_url parameter when given, else the
	 * path of the Referer header when it points to this host, else null.
	 */
	public static String getReturnPathDefaultUseRefererHeaderValue(HttpServletRequest request) {
		String value = request.getParameter(WebConstants.PARAMETER_RETURN_PATH);
		if (value != null && value.trim().length() > 0) {
			return value.trim();
		}
		String referer = request.getHeader("Referer");
		if (referer == null) {
			return null;
		}
		try {
			URI uri = new URI(referer);
			String path = uri.getPath();
			if (!request.getServerName().equalsIgnoreCase(uri.getHost()) || path == null
					|| !path.startsWith(request.getContextPath())) {
				return null;
			}
			path = path.substring(request.getContextPath().length());
			if (uri.getRawQuery() != null) {
				path += "?" + uri.getRawQuery();
			}
			return isLocalPath(path) ? encode(path) : null;
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/** "/x" but not "//host" or "/\host", which browsers treat as another site. */
	private static boolean isLocalPath(String path) {
		return path.startsWith("/") && !path.startsWith("//") && !path.startsWith("/\\");
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
