/*
 * Gives the web layer static access to two kinds of settings: key-value properties read once from
 * config/application.properties on the classpath when the class is initialized, and system
 * configuration fields read through the CacheManager bean. The property map is filled once and
 * never changed by this code. Each configuration getter goes back to the cache on every call, so a
 * reload of the cached configuration is seen by the next call without touching this class. The
 * configuration getters need the bean container to be running before their first use.
 */
package com.obnotix.system.web;

import com.obnotix.common.config.domain.SystemConfig;
import com.obnotix.core.commons.ServicesFactory;
import com.obnotix.core.web.cache.CacheManager;
import com.obnotix.utils.config.PropertiesUtil;

import java.net.URL;
import java.util.Properties;

/**
 * 全局常量类
 * 
 */
public class GlobalConstants
{
    //系统属性
    private static Properties properties = new Properties();

    /**
     * Runs once, at class initialization; if the resource is not found, getResource returns null
     * and class initialization fails, so every later use of the class fails too.
     */
    static
    {
        URL url = GlobalConstants.class.getClassLoader().getResource("config/application.properties");
        PropertiesUtil.loadFileToProperties(url.getPath(), properties);
    }

    public static String getProperty(String key)
    {
        // Returns null when the key is absent from the loaded file.
        return properties.getProperty(key);
    }

    private static SystemConfig getSystemConfig(){
        // Looks the bean up and reads the cache on each call instead of keeping a reference, so
        // the getters below reflect whatever configuration is cached at that moment, for example
        // after SystemSetup.initSystemConfig reloads it.
        return ServicesFactory.getBean(CacheManager.class).getSystemConfigFromCache();
    }

    public static void setSystemConfig(SystemConfig systemConfig) {
    }

    public static String getSystemName() {
        // Each getter from here down passes one field of the cached configuration through with no
        // conversion or default; a null configuration from the cache would surface as a
        // NullPointerException in any of them.
        return getSystemConfig().getSystemName();
    }

    public static String getFrontSystemName() {
        return getSystemConfig().getFrontSystemName();
    }

    public static String getCompanyName() {
        return getSystemConfig().getCompanyName();
    }

    public static String getCopyRight() {
        return getSystemConfig().getCopyRight();
    }

    public static String getSystemVersion() {
        return getSystemConfig().getSystemVersion();
    }

    public static boolean isDebug() {
        return getSystemConfig().isDebug();
    }

    public static String getSystemLogo() {
        return getSystemConfig().getSystemLogo();
    }

    public static boolean isMisdActive() {
        return getSystemConfig().isMisdActive();
    }

    public static String getMisdEngineType() {
        return getSystemConfig().getMisdEngineType();
    }

    public static String getMisdEngineVsesion() {
        return getSystemConfig().getMisdEngineVsesion();
    }

    public static String getMisdEngineHost() {
        return getSystemConfig().getMisdEngineHost();
    }

    public static String getMisdEngineHostPort() {
        return getSystemConfig().getMisdEngineHostPort();
    }

    public static String getMisdEngineName() {
        return getSystemConfig().getMisdEngineName();
    }

    public static String getMisdAppPutoutName() {
        return getSystemConfig().getMisdAppPutoutName();
    }

    public static String getMisdAppRoleName() {
        return getSystemConfig().getMisdAppRoleName();
    }

    public static String getMisdHome() {
        return getSystemConfig().getMisdHome();
    }

    public static String getMisdWebPutPath() {
        return getSystemConfig().getMisdWebPutPath();
    }

    public static String getMisdEngineLogPath() {
        return getSystemConfig().getMisdEngineLogPath();
    }

    /**
     * The _net getters mirror the Misd getters above but read the separate _net fields of the same
     * configuration object.
     */
    public static boolean isMisdActive_net() {
        return getSystemConfig().isMisdActive_net();
    }

    public static String getMisdEngineVsesion_net() {
        return getSystemConfig().getMisdEngineVsesion_net();
    }

    public static String getMisdEngineHost_net() {
        return getSystemConfig().getMisdEngineHost_net();
    }

    public static String getMisdEngineHostPort_net() {
        return getSystemConfig().getMisdEngineHostPort_net();
    }

    public static String getMisdEngineName_net() {
        return getSystemConfig().getMisdEngineName_net();
    }

    public static String getMisdAppPutoutName_net() {
        return getSystemConfig().getMisdAppPutoutName_net();
    }

    public static String getMisdAppRoleName_net() {
        return getSystemConfig().getMisdAppRoleName_net();
    }

    public static String getMisdHome_net() {
        return getSystemConfig().getMisdHome_net();
    }

    public static String getMisdWebPutPath_net() {
        return getSystemConfig().getMisdWebPutPath_net();
    }

    public static String getMisdEngineLogPath_net() {
        return getSystemConfig().getMisdEngineLogPath_net();
    }

    public static String getTomcatHome() {
        return getSystemConfig().getTomcatHome();
    }
}
