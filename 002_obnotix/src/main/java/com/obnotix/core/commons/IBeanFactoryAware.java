package com.obnotix.core.commons;

/**
 * 获取service接口（单例，共享）
 * 
 */
public interface IBeanFactoryAware {
	/**
	 * 从spring中获取对象，主要是获取在同一个spring实例中共享的服务对象
	 * <p>
	 * 此获取方式，允许同一服务在不同的外挂模块间共享对象
	 * </p>
	 * @param name 服务名称
	 * @return 服务对象
	 */
	public <T> T getBean(String name);
	
	/**
	 * 从spring中获取对象，主要是获取在同一个spring实例中共享的服务对象
	 * <p>
	 * 此获取方式，允许同一服务在不同的外挂模块间共享对象
	 * </p>
	 * @param cls 服务类
	 * @return 服务对象
	 */
	public <T> T getBean(Class<T> cls);
}
