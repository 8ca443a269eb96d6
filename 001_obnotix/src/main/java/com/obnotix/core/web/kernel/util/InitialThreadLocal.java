/*
 * ThreadLocal whose first read on any thread returns the constructor's value; after remove, the
 * next read returns it again.
 */
package com.obnotix.core.web.kernel.util;

/**
 * 带初始值的ThreadLocal：每个线程首次读取时得到构造时给定的值（同一对象）。
 *
 * @param <T>
 *            变量对象类型
 */
public class InitialThreadLocal<T> extends ThreadLocal<T> {

	private final T initialValue;

	public InitialThreadLocal(T initialValue) {
		this.initialValue = initialValue;
	}

	@Override
	protected T initialValue() {
		return initialValue;
	}
}
