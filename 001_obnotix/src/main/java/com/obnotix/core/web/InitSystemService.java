package com.obnotix.core.web;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 系统启动初始化：依次执行根容器中的所有IAppInitAware。
 */
public class InitSystemService {
	private static final Log logger = LogFactory.getLog(InitSystemService.class);

	/**
	 * Runs every IAppInitAware bean of the root Spring context (ContextLoaderListener must have
	 * started it), in registration order.
	 */
	public static void runInits(ServletContext ctx) {
		WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(ctx);
		for (IAppInitAware init : wac.getBeansOfType(IAppInitAware.class).values()) {
			logger.info("启动初始化: " + init.getClass().getName());
			init.run(ctx);
		}
	}
}
