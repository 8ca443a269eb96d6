/*
 * Keeps a per-thread value that registers itself with ThreadLocalRegistry each time a value is set
 * or an initial value is produced, leaving storage and the initial value to InitialThreadLocal.
 */
package com.obnotix.core.web.kernel.util;

import com.obnotix.core.web.kernel.concurrent.ThreadLocalRegistry;

/**
 * 携带了自动重置功能的InitialThreadLocal。设置或初始化时将自身注册到ThreadLocalRegistry。
 *
 * @param <T>
 *            变量对象类型
 */
public class AutoResetThreadLocal<T> extends InitialThreadLocal<T> {

	public AutoResetThreadLocal() {
		this(null);
	}

	public AutoResetThreadLocal(T initialValue) {
		super(initialValue);
	}

	@Override
	public void set(T value) {
		ThreadLocalRegistry.registerThreadLocal(this);
		super.set(value);
	}

	@Override
	protected T initialValue() {
		ThreadLocalRegistry.registerThreadLocal(this);
		return super.initialValue();
	}
}
