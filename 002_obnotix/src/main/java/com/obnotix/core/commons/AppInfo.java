/*
 * Holds process-wide application settings in a lazily created singleton and builds the paths of
 * the XML configuration files under the home directory. The home directory comes from getHome
 * during class initialization, and each file path constant is built from it. The constructor reads
 * jquick.properties into props and derives the name, version, logo, both flags and the dictionary
 * map; getSetting(key) reads props afterwards. The static lookups instead create a
 * DefaultXmlParser on each call and read jquick.xml or messages.xml afresh, while getWebSettings
 * caches its result in the instance.
 */
package com.obnotix.core.commons;

import com.obnotix.utils.DefaultXmlParser;
import com.obnotix.utils.config.PropertiesUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * <p>
 * 应用程序信息类
 * </p>
 * 
 * 
 */
public final class AppInfo implements Serializable {

	public static final String __LINE_BREAK = System.getProperty("line.separator"); // 换行符
	public static final String __PERSISTENCE_UNIT = "JQuickUnit"; // 默认持久化单元名称
	/**
	 * Must stay above NS, because initializing NS runs the constructor, which reads __WORK_PATH,
	 * and static fields initialize in declaration order.
	 */
	public static final String __WORK_PATH = getHome();			   // 默认工程路径
	/**
	 * Initializing this constant creates the singleton during class initialization, so
	 * jquick.properties is read as soon as the class loads.
	 */
	public static final String NS = getAppInfo().getSetting("webservice.namespace");
	
	public static final String __BEANS_XML = __WORK_PATH + "beans.xml"; // 默认Bean配置文件
	public static final String __JQUICK_XML = __WORK_PATH + "jquick.xml"; // 默认业务配置文件
	public static final String __MESSAGES_XML = __WORK_PATH + "messages.xml"; // 默认消息文件
	public static final String __MESSAGES_ROOT_NODE = "//messages/";
	public static final String __MESSAGE_NODE = "msg";	
	public static final String __MESSAGE_CODE_ATTRIBUTE = "code";
	public static final String __MESSAGE_TEXT_ATTRIBUTE = "text";

	public static final String __JQUICK_ROOT_NODE ="//jquick_configurations/";
	public static final String __APP_CHARSET ="UTF-8";
	public static final String __APP_CONTENT_TYPE="text/xml";
	/**
	 * 10240000 bytes; LogWriter archives app.log once its length reaches this value.
	 */
	public static final long __MAX_FILE_SIZE = 10240000;//10Mb,日志文件最大值

	private final static String __APP = "application";
	
	private static String cfgFileDB = null; // 数据库连接参数配置文件
	
	/**
	 * Has no initializer, so the instance stored while NS is initialized is not reset by the
	 * static initializers that follow.
	 */
	private static AppInfo appInfo;
		
	private String name;//应用程序名称
	private String version;//应用程序版本号
	private String logo;//应用程序界面标识
	private Map<String, String> webSettings;//WEB界面配置项
	private Map<String, String> dictSettings;//数据字典配置项
	private boolean debug;//是否处于调试状态，用于控制程序运行时返回的消息
	private boolean useMisd = false;//是否启用了“派出所名称及代码标准”
	
	private Properties props = new Properties();

	/** 
	 * 获取AppInfo的实例（单态模式）
	 * @return {@link AppInfo}
	 */
	public static AppInfo getAppInfo(){
		// The outer check avoids locking once the instance exists; the inner check, made under the
		// lock on __APP, keeps two threads that both saw null from each building an instance.
		if(appInfo == null){
			synchronized(__APP){
				if (appInfo == null){
					appInfo = new AppInfo();
				}
			}
		}

		return appInfo;
	}
	
	/**
	 * 无参构造函数（单态模式，不允许外界调用）
	 */
	private AppInfo(){
		//读取配置
		PropertiesUtil.loadFileToProperties(__WORK_PATH + "jquick.properties", props);
		
		name = props.getProperty("application.name");
		version = props.getProperty("application.version");
		logo = props.getProperty("application.logo");
		
		String setting = props.getProperty("application.debug");//debug
		// Only "yes" or "true", in any case, enable the flag; a missing key gives null, which both
		// equalsIgnoreCase calls treat as false.
		debug = "Yes".equalsIgnoreCase(setting) || "True".equalsIgnoreCase(setting);
		
		String isMisd = props.getProperty("application.useMisd");//MISD
		useMisd = "Yes".equalsIgnoreCase(isMisd) || "True".equalsIgnoreCase(isMisd);

		// 数据字典选项
		dictSettings = new HashMap<String, String>();
		// Each value is null when its dict.* key is absent, but the key is still put in the map.
		dictSettings.put("GA",	props.getProperty("dict.GA"));
		dictSettings.put("GB",	props.getProperty("dict.GB"));
		dictSettings.put("ZDY",	props.getProperty("dict.ZDY"));
		dictSettings.put("SQL",	props.getProperty("dict.SQL"));
	}

	/**
	 * @param key [String]设置项名称
	 * @return [String]相应配置项的值
	 */
	public String getSetting(final String key) {
		return props != null ? props.getProperty(key) : null;
	}
	
	/**
	 * 取消息内容
	 * @param msgCode 消息代码
	 * @return 消息字符串
	 */
	public static String getMsgStr(final String msgCode) {
		
		// A new parser reads messages.xml on every call; the filter keeps msg elements whose code
		// attribute equals msgCode, and the text attribute of the first match is returned, or null
		// when nothing matches.
		DefaultXmlParser parser = new DefaultXmlParser();
		parser.setXmlFile(__MESSAGES_XML);
		parser.setRootName(__MESSAGES_ROOT_NODE);
		
		Map<String, Object> filter = new HashMap<String, Object>();
		filter.put(__MESSAGE_CODE_ATTRIBUTE, msgCode);
		
		List<Element> elements = parser.getChildren(__MESSAGE_NODE, filter);
		if(elements.size() == 0) return null;
		
		Attribute attr = elements.get(0).attribute(__MESSAGE_TEXT_ATTRIBUTE);
		return attr.getValue();
	}
	
	/**
	 * 获取JQUICK配置参数
	 * 
	 * @param nodeName	节点名
	 * @param attrName	属性名
	 * @param filter	筛选条件
	 * @return
	 */
	public static String getSetting(final String nodeName, final String attrName, final Map<String, Object> filter){
		// The node path is the jquick.xml root plus nodeName; for example, "database" becomes
		// "//jquick_configurations/database".
		String node = __JQUICK_ROOT_NODE + nodeName;
		return DefaultXmlParser.getSetting(__JQUICK_XML, node, attrName, filter);
	}

	/**
	 * 获取JQUICK全局配置参数
	 * 
	 * @param nodeName	节点名
	 * @param name		属性名
	 * @return
	 */
	public static String getSetting(final String nodeName, final String name){
		return getSetting(nodeName, name, null);
	}
	
	/**
	 * @param nodeName	节点名称
	 * @param attrProp	属性名
	 * @param attrValue	属性值
	 * @param filter	筛选条件
	 * @return
	 */
	public static Map<Object,Object> getProperties(final String nodeName, final String attrProp, final String attrValue, final Map<String, Object> filter){
		
		DefaultXmlParser parser = new DefaultXmlParser();
		parser.setXmlFile(__JQUICK_XML);
		parser.setRootName(__JQUICK_ROOT_NODE);
		
		// Selects the nodeName children of the jquick.xml root that match filter, then passes them
		// with attrProp and attrValue to the parser to build the map.
		List<Element> elements = parser.getChildren(nodeName, filter);
		return parser.getProperties(elements, attrProp, attrValue);
		
	}
	
	public static Long getSerial(){
		// Appends the four digits after "0." in the random number's text to the millisecond clock;
		// for example, time 1234567890123 and random 0.58213 give 12345678901235821, a 17-digit
		// value that fits in a long.
		String ran = String.valueOf(Math.random());
		long now = new Date().getTime();
		String s = String.valueOf(now) + ran.substring(2, 6);
		
		return Long.parseLong(s);
	}
	/**
	 * 字符串首字符大写
	 * 
	 * @param name
	 * @return String
	 */
	public static String convertName(String name){
		// "userName" becomes "UserName"; an empty name throws StringIndexOutOfBoundsException.
		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}
	
	/**
	 * @return 应用程序名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return 应用程序版本号
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 是否处于调试状态，用于控制程序运行时返回的消息
	 * @return
	 */
	public boolean isDebug(){
		return debug;
	}
	
	/**
	 * 是否启用了“派出所名称及代码标准”
	 * 
	 * @return
	 */
	public boolean isMisd(){
		return this.useMisd;
	}
	
	
	@Override
	public String toString() {
		return EntityHelper.entityToString(this);
	}

	/**
	 * @return 应用程序界面标识
	 */
	public String getLogo() {
		return logo;
	}

	/**
	 * @param logo 应用程序界面标识
	 */
	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * 获取WEB前端选项设置
	 * 
	 * @return Map<String, String> webSettings
	 */
	public Map<String, String> getWebSettings() {
		// Built on the first call from the jquick.xml web/item elements and kept for later calls.
		// An item that lacks a name or value attribute stores "" for it, and a repeated name keeps
		// the last value.
		if (webSettings == null){
			webSettings = new HashMap<String, String>();
			DefaultXmlParser parser = new DefaultXmlParser();
			parser.setXmlFile(__JQUICK_XML);
			parser.setRootName(__JQUICK_ROOT_NODE);
			
			List<Element> elements = parser.getChildren("web/item", null);
			for (Element element : elements) {				
				String name = "";
				String value = "";
				for(int i = 0; i < element.attributeCount(); i++){
					Attribute attr = element.attribute(i);
					if ("name".equals(attr.getName()))
						name = attr.getValue();
					else if ("value".equals(attr.getName()))
						value = attr.getValue();					
				}
				webSettings.put(name, value);
			}
		}
		return webSettings;
	}

	/**
	 * 获取数据字典选项设置
	 * 
	 * @return Map<String, String> dictSettings
	 */
	public Map<String, String> getDictSettings() {
		// Filled from the dict/standard elements only while the map is null, using the same name
		// and value rules as getWebSettings.
		if (dictSettings == null){
			dictSettings = new HashMap<String, String>();
			DefaultXmlParser parser = new DefaultXmlParser();
			parser.setXmlFile(__JQUICK_XML);
			parser.setRootName(__JQUICK_ROOT_NODE);
			
			List<Element> elements = parser.getChildren("dict/standard", null);
			for (Element element : elements) {				
				String name = "";
				String value = "";
				for(int i = 0; i < element.attributeCount(); i++){
					Attribute attr = element.attribute(i);
					if ("name".equals(attr.getName()))
						name = attr.getValue();
					else if ("value".equals(attr.getName()))
						value = attr.getValue();					
				}
				dictSettings.put(name, value);
			}
		}
		return dictSettings;
	}

	/**
	 * 获取当前默认样式
	 * 
	 * @return String style
	 */
	public static String getDefaultWebStyle() {
		// Reads the singleton's cached web settings; the result is null when no item is named
		// defaultStyle.
		return getAppInfo().getWebSettings().get("defaultStyle");
	}
	
	/**
	 * 获取数据连接属性文件名
	 * <p>
	 * 文件位于程序主目录下，文件名取自database节点的ref属性
	 * </p>
	 * 
	 * @return 数据连接属性文件名
	 */
	public static String getCfgFileDB(){
		// Cached after the first non-empty result. The file name is the ref attribute of the
		// database node in jquick.xml, appended to the home directory.
		if (cfgFileDB == null || cfgFileDB.length() == 0){
			cfgFileDB = __WORK_PATH + getSetting("database", "ref");
		}
		return cfgFileDB;
	}
	
	/**
	 * 获取程序主目录
	 * <p>
	 * 按以下次序获取，直到获得为止：
	 * </p>
	 * 1.系统环境变量APP_HOME<br/>
	 * 2.jquick.properties资源所在位置<br/>
	 */
	private static String getHome(){
		//系统变量
		String home = System.getenv("APP_HOME");

		// A blank or missing APP_HOME falls back to the location of jquick.properties on the class
		// path. An APP_HOME value that does not contain "jquick.properties" skips both branches
		// below and only gains a trailing separator; for example, "/srv/app" gives "/srv/app/".
		if (home == null || home.trim().length() <= 0){
			// 取jquick.properties所在位置
			home = getDefaultClassLoader().getResource("jquick.properties").getPath();
		}
		// A jar resource such as "file:/C:/app/lib/core.jar!/jquick.properties" is cut before
		// "/lib/" and then loses its "file:/" prefix, giving "C:/app"; on Unix only "file:" goes,
		// so "file:/opt/app/lib/..." gives "/opt/app". A plain directory resource is cut just
		// before the file name.
		if ( home.indexOf("jquick.properties") > -1 && home.indexOf("/lib/") > -1 ){
			home = home.substring(0, home.indexOf("/lib/"));
			if ( home.indexOf("file:/") > -1 ) home = home.substring(home.matches("file:/[A-Za-z]:.*") ? 6 : 5);
		}else if ( home.indexOf("jquick.properties") > -1 ){
			home = home.substring(0, home.indexOf("jquick.properties"));
		}
		return home + File.separator;
	}
	
	/**
	 * 获取默认类加载器
	 * 
	 * @return 本类的类加载器，取不到时为当前线程的上下文类加载器
	 */
	public static ClassLoader getDefaultClassLoader(){
		ClassLoader cl = null;
		try {
			cl = AppInfo.class.getClassLoader();
		} catch (Throwable ignore) { }
		// getClassLoader returns null for classes loaded by the bootstrap loader, so the thread's
		// context loader serves as the fallback.
		if (cl == null){
			cl = Thread.currentThread().getContextClassLoader();
		}
		return cl;
	}
	
	public static void main(String[] args) {

	}

}
