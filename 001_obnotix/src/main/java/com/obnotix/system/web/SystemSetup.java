/*
 * Runs start-up and per-login initialization: it runs the setup service, loads the system
 * configuration into the cache and publishes it in the servlet context, and puts the current
 * user's RFID settings into the HTTP session. The service fields are looked up from
 * ServicesFactory when the class is first initialized, so the bean container must be ready before
 * any method here is called. The methods are synchronized on the class, so no two of them run at
 * once.
 */
package com.obnotix.system.web;

import com.obnotix.common.acl.service.IAclService;
import com.obnotix.common.config.domain.RfidConfig;
import com.obnotix.common.config.service.IRfidConfigService;
import com.obnotix.common.config.service.ISetupSystemService;
import com.obnotix.common.config.service.ISystemConfigService;
import com.obnotix.core.commons.ServicesFactory;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.web.cache.CacheManager;
import com.obnotix.core.web.utils.MemberAuthenticationUtils;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @ClassName: SystemSetup
 * @Description: 系统启动初始化
 * 
 */
public class SystemSetup
{
    /**
     * 日志记录器
     */
    private static Log log = LogFactory.getLog(SystemSetup.class);

    private static ISystemConfigService systemConfigService = ServicesFactory.getBean("systemConfigService");
    private static IRfidConfigService rfidConfigService = ServicesFactory.getBean("rfidConfigService");
    private static ISetupSystemService setupSystemService = ServicesFactory.getBean("setupSystemService");
    private static IAclService aclService = ServicesFactory.getBean("aclService");

    public synchronized static void initData(ServletContext context)
    {
        setupSystemService.init();
        log.info("已初始化数据");
    }

    public synchronized static void initSystemConfig(ServletContext context)
    {
        try
        {
            // Reload first, so that the object read back on the next line and stored under
            // WebConstants.APPLICATION_CONFIG is the fresh one; on a BaseException only the
            // message is logged, and the context attribute keeps its earlier value or stays unset.
            ServicesFactory.getBean(CacheManager.class).reloadSystemConfigToCache();
            context.setAttribute(WebConstants.APPLICATION_CONFIG, ServicesFactory.getBean(CacheManager.class).getSystemConfigFromCache());
            log.info("已初始化系统配置");
        } catch (BaseException e)
        {
            log.error("初始化系统配置出错：" + e.getMessage());
        }
    }

    public synchronized static void initRfidConfig(HttpServletRequest request)
    {
        try
        {
            // The user name comes from the request, so this must run after the user is logged in;
            // when no RFID configuration is stored for that user, a default one built for the same
            // user goes into the session instead.
            RfidConfig rfidConfig = rfidConfigService.getConfig(MemberAuthenticationUtils.getCurrentUserName(request));
            if (rfidConfig == null)
            {
                rfidConfig = new RfidConfig("YWG800", "COM", "", MemberAuthenticationUtils.getCurrentUserName(request));
            }
            request.getSession().setAttribute(WebConstants.SESSION_RFID_CONFIG, rfidConfig);
        } catch (BaseException e)
        {
            log.error("初始化RFID配置出错：" + e.getMessage());
        }
    }
}
