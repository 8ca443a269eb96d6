package com.obnotix.core.web.cache.session;

import com.obnotix.core.commons.ServicesFactory;
import com.obnotix.core.web.cache.CacheManager;

import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * session service.
 * 
 */
public class SessionService {

	/** The Constant logger. */
	private static final Log logger = LogFactory.getLog(SessionService.class);

	/** The cache manager. */
	private CacheManager cacheManager = ServicesFactory
			.getBean(CacheManager.class);

	/** The instance. */
	private static SessionService instance = null;

	/** The lock. */
	private static Lock lock = new ReentrantLock();

	/**
	 * Returns the shared session service, creating it on first use.
	 * 
	 * @return
	 */
	public static synchronized SessionService getInstance() {
		if (instance == null) {
			instance = new SessionService();
		}
		return instance;
	}

	private SessionService() {
	}

	/**
	 * 获取session里的内容
	 * 
	 * @param sid
	 * @return
	 */
	private Map<String, Object> getSession(String sid) {
		return this.cacheManager.getSessionFromCache(sid);
	}

	/**
	 * 保存session的内容到缓存
	 * 
	 * @param sid
	 * @param session
	 */
	private void saveSession(String sid, Map<String, Object> session) {
		this.cacheManager.replaceSessionToCache(sid, session);

	}

	/**
	 * remove session from cache
	 * 
	 * @param sid
	 */
	public void removeSession(String sid) {
		this.cacheManager.removeSessionFromCache(sid);
	}

	/**
	 * 获取所有属性名
	 * 
	 * @param sid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Enumeration<String> getAttributeNames(String sid) {
		return new Enumerator(getSession(sid).keySet(), true);
	}

	/**
	 * 获取属性
	 * 
	 * @param sid
	 * @param key
	 * @return
	 */
	public Object getAttribute(String sid, String key) {
		return getSession(sid).get(key);
	}

	/**
	 * 删除属性
	 * 
	 * @param sid
	 * @param key
	 */
	public void removeAttribute(String sid, String key) {
		lock.lock();
		try {
			Map<String, Object> map = getSession(sid);
			map.remove(key);
			getInstance().saveSession(sid, map);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 设置属性
	 * 
	 * @param sid
	 * @param key
	 * @param value
	 */
	public void setAttribute(String sid, String key, Object value) {
		lock.lock();
		try {
			Map<String, Object> map = getSession(sid);
			map.put(key, value);
			getInstance().saveSession(sid, map);
		} finally {
			lock.unlock();
		}
	}
}
