/*
 * Hands out beans from one Spring file-system XML context that all callers share.
 */
package com.obnotix.core.commons;

import com.obnotix.core.exception.BaseException;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Beans工厂类
 * 
 */
public class BeansFactory {
	private static BeanFactory factory;
	
	/**
	 * The context is built from the first xmlPath only, and later paths are ignored; any failure,
	 * including an unknown bean id, is wrapped in a BaseException that names classId.
	 */
	public static synchronized Object getBean(String xmlPath, String classId) throws BaseException {
		try {
			if (factory == null)
				factory = new FileSystemXmlApplicationContext(xmlPath);
			return factory.getBean(classId);
		} catch (Exception ex) {
			throw new BaseException("不能获取" + classId + "的实例!", ex);
		}
	}
	
	public static Object getBean(String classId) throws BaseException {
		return getBean(AppInfo.__BEANS_XML, classId);
	}
}
