/*
 * Keeps, separately for each thread, the set of ThreadLocal instances registered on that thread.
 */
package com.obnotix.core.web.kernel.concurrent;

import java.util.HashSet;
import java.util.Set;

/**
 * 记录当前线程使用过的ThreadLocal（每个线程一份集合，重复注册无影响）。
 */
public class ThreadLocalRegistry {

	/**
	 * Each thread lazily gets its own empty HashSet, so registering needs no locking and a
	 * repeated instance is stored once.
	 */
	private static final ThreadLocal<Set<ThreadLocal<?>>> REGISTERED = new ThreadLocal<Set<ThreadLocal<?>>>() {
		@Override
		protected Set<ThreadLocal<?>> initialValue() {
			return new HashSet<ThreadLocal<?>>();
		}
	};

	public static void registerThreadLocal(ThreadLocal<?> threadLocal) {
		REGISTERED.get().add(threadLocal);
	}
}
