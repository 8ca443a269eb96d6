/*
 * Looks beans up in the Spring BeanFactory that the container passes to setBeanFactory, and turns
 * a missing bean into null. setBeanFactory must run before either getBean; until then the field is
 * null and a lookup fails with NullPointerException.
 */
package com.obnotix.core.commons;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * 基于spring容器的服务获取实现，由applicationContext.xml注入ServicesFactory
 * <p>
 * 容器中没有的对象返回null
 * </p>
 */
public class SpringBeanFactory implements IBeanFactoryAware, BeanFactoryAware {

	private BeanFactory beanFactory;

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getBean(String name) {
		try {
			// The cast is unchecked, so a bean of the wrong type only fails with
			// ClassCastException where the caller uses the result.
			return (T) beanFactory.getBean(name);
		} catch (NoSuchBeanDefinitionException e) {
			return null;
		}
	}

	@Override
	public <T> T getBean(Class<T> cls) {
		try {
			// When several beans match the class, Spring throws NoUniqueBeanDefinitionException, a
			// subclass of the caught exception, so that case also gives null.
			return beanFactory.getBean(cls);
		} catch (NoSuchBeanDefinitionException e) {
			return null;
		}
	}
}
