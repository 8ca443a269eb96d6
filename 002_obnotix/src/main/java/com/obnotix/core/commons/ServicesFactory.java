/*
 * Gives static access to service beans through an IBeanFactoryAware that a container injects into
 * an instance of this class.
 */
package com.obnotix.core.commons;

import com.obnotix.utils.string.StringUtils;

/**
 * 服务工厂
 * <p>
 * 目的：<br/>
 * <li>实现对service层的解耦，让所有引用service的地方只持有接口的引用，而无需了解service的具体实现。
 * <li>不用手工维护service接口
 * </p>
 * 
 */
public final class ServicesFactory {

	private ServicesFactory(){}
	
	private static IBeanFactoryAware beanFactory;

	/**
	 * This instance setter writes the static field, so one injected instance serves every static
	 * caller.
	 */
	public void setBeanFactory(IBeanFactoryAware beanFactory) {
		ServicesFactory.beanFactory = beanFactory;
	}

	public static IBeanFactoryAware getBeanFactory() {
		checkBeanFactory();
		return beanFactory;
	}
	
	private static void checkBeanFactory(){
		if(beanFactory==null){
			throw new IllegalStateException("beanFactory未注入,请在applicationContext.xml中定义ServicesFactory");
		}
	}
	
	/**
	 * 根据接口类获取服务实例
	 * @param cls
	 * @return
	 */
	public static <T> T getBean(Class<T> cls){
		checkBeanFactory();
		// Interfaces are looked up by type; a concrete class is looked up by a bean name made from
		// its simple name through StringUtils.toLowerCaseFirstOne.
		if(cls.isInterface()){
			return beanFactory.getBean(cls);
		}else{
			return beanFactory.getBean(StringUtils.toLowerCaseFirstOne(cls.getSimpleName()));
		}
	}
	
	/**
	 * 根据名称获取服务实例
	 * @param name 一般指类名称
	 * @return
	 */
	public static <T> T getBean(String name){
		checkBeanFactory();
		return beanFactory.getBean(name);
	}
}
