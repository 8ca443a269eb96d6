/*
 * Loads often-used logging switches from jquick.properties into static flags when the class
 * initializes, and writes request, status and query traces through commons-logging. The print
 * methods return at once for a null client and otherwise log at info level. printStatus is the
 * exception: it depends on __IsPrintDataLog rather than on the logger level.
 */
package com.obnotix.core.commons;

import com.obnotix.core.enums.EQueryType;
import com.obnotix.core.exception.BaseException;

import java.util.Formatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 公共常量类
 * 
 */
public class SysConst {
	
	private static Log log = LogFactory.getLog(SysConst.class);

	public static final String __LOG = "log";
	
	/**
	 * Set only after all four flags are read, so a load that throws partway leaves it false and a
	 * later loadSettings call reads the flags again.
	 */
	private static boolean isGetLogSetting = false;
	
	// 应用日志参数
	public static boolean __IsWriteActionLog;		// 写交互日志
	public static boolean __IsWriteDataLog;			// 写数据日志
	public static boolean __IsPrintActionLog;		// 打印交互日志
	public static boolean __IsPrintDataLog;			// 打印数据日志
	public static boolean __IsAutoFilter;			//是否启用动态资源过滤
	public static boolean __IsAutoCheckAccess;		//是否启用自动控制查询权限
	public static boolean __IsCheckEntityAccess;	//是否启用实体查询权限控制
	
	static {
		// Exceptions are ignored so that class loading still succeeds; any flag not yet read stays
		// false.
		try {
			loadSettings();
		} catch (Exception ignore) { }
	}

	/**
	 * 预先加载部分经常使用的常量
	 */
	public static void loadSettings(){
		if (!isGetLogSetting){
			__IsWriteActionLog  = getBoolSetting("log.actionLog.isWrite");
			__IsWriteDataLog    = getBoolSetting("log.dataLog.isWrite");
			__IsPrintActionLog  = getBoolSetting("log.actionLog.isPrint");
			__IsPrintDataLog    = getBoolSetting("log.dataLog.isPrint");
			
			isGetLogSetting = true;
		}
	}

	/**
	 * 获取JQUICK全局布尔配置参数
	 * 
	 * @param property 配置项
	 * @return
	 */
	public static boolean getBoolSetting(final String property){
		// True only for "yes" or "true" in any case; for example, "No" or "1" give false.
		String setting = AppInfo.getAppInfo().getSetting(property);
		if (setting.equalsIgnoreCase("yes") ||
			setting.equalsIgnoreCase("true")){
			return true;
		}
		return false;
	}
	
	/**
	 * 获取JQUICK全局布尔配置参数
	 * 
	 * @param node	节点名
	 * @param property 配置项
	 * @return
	 */
	public static boolean getBoolSetting(final String node, final String property){
		// Reads the attribute from the jquick.xml node instead of from the properties file.
		String setting = AppInfo.getSetting(node, property);
		if (setting.equalsIgnoreCase("yes") ||
			setting.equalsIgnoreCase("true")){
			return true;
		}
		return false;
	}
	
	/**
	 * 获取交互动作
	 * @param ci
	 * @param actionName
	 * @return
	 */
	private static String getActionMsg(IClientInfo ci, String actionName){
		if (ci == null) return "";
		// With user code "u01" and action "修改", this yields "来自<u01>的修改数据请求：".
		return "来自<" + (ci==null?"":ci.getUserCode()) + ">的" + actionName + "数据请求：";
	}

	/**
	 * 写开启日志,写单一对象
	 * @param ci
	 * @param actionName
	 * @param entity
	 */
	public static void printBegin(IClientInfo ci, String actionName, Object entity){
		if (ci == null) return ;
		if (log.isInfoEnabled()){
			log.info(getActionMsg(ci, actionName));
			log.info("\t数据---------------");
			log.info("\t\t" + entity);
		}
	}
	
	/**
	 * 写开启日志,写新老对象信息
	 * @param ci
	 * @param actionName
	 * @param entityOld
	 * @param entityNew
	 */
	public static void printBegin(IClientInfo ci, String actionName, Object entityOld, Object entityNew){
		if (ci == null) return ;
		if (log.isInfoEnabled()){
			log.info(getActionMsg(ci, actionName));
			log.info("\t原数据---------------");
			log.info("\t\t" + entityOld);
			log.info("\t新数据---------------");
			log.info("\t\t" + entityNew);
		}
	}
	
	public static void printStatus(String actionName, boolean isSuccess){
		if (__IsPrintDataLog){
			log.info("\t" + actionName + "状态：" + (isSuccess ? "成功" : "失败"));
		}
	}
	
	/**
	 * 打印查询字符串
	 * 
	 * @param syntax 查询字符串
	 * @param ci	 客户端信息
	 * @param queryType  查询类型
	 * @throws BaseException
	 */
	public static void printQuery(String syntax, IClientInfo ci, EQueryType queryType) throws BaseException{
		if (ci == null)
			return ;
		if (log.isInfoEnabled()){
			String queryTypeName = "EQL";
			
			// Any other type, null included, keeps the label EQL.
			if (queryType == EQueryType.SQL)
				queryTypeName = "SQL";
			else if (queryType == EQueryType.NAMED_QUERY)
				queryTypeName = "NamedQuery";
			
			// The Formatter builds its text in memory and is closed once the message has been
			// logged.
			Formatter fmt = new Formatter();

			fmt.format("来自<%s>的查询请求，查询类型<%s>，查询：", (ci==null?"":ci.getUserCode()), queryTypeName);
			log.info(fmt.toString());

			log.info("\t" + syntax);
			
			fmt.close();
		}
	}
}
