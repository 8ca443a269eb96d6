/*
 * Two CacheManager instances, each over its own ehcache manager, share one MemcachedManager, as
 * two application nodes would. setUp probes memcached before building anything, and node adds the
 * three caches to a manager and wires them before afterPropertiesSet.
 */
package com.obnotix.core.web.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.UUID;

import net.sf.ehcache.Cache;
import net.sf.ehcache.config.Configuration;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Two nodes (each its own ehcache) share sessions through one memcached, started by .ci/run
 * (system property memcached.servers). Skipped when no memcached answers.
 */
public class CacheManagerMemcachedTest {

	private final String servers = System.getProperty("memcached.servers", "127.0.0.1:11211");
	private MemcachedManager memcached;
	private net.sf.ehcache.CacheManager eh1, eh2;

	@Before
	public void setUp() throws Exception {
		String[] hostPort = servers.trim().split("\\s+")[0].split(":");
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 1000);
		} catch (Exception e) {
			// Skips the test instead of failing it; memcached then stays null, so tearDown does
			// nothing.
			Assume.assumeNoException("no memcached at " + servers, e);
		}
		memcached = new MemcachedManager();
		memcached.setServers(servers);
		memcached.afterPropertiesSet();
		eh1 = new net.sf.ehcache.CacheManager(new Configuration().name("node1"));
		eh2 = new net.sf.ehcache.CacheManager(new Configuration().name("node2"));
	}

	@After
	public void tearDown() throws Exception {
		if (memcached != null) {
			memcached.destroy();
			eh1.shutdown();
			eh2.shutdown();
		}
	}

	private CacheManager node(net.sf.ehcache.CacheManager eh) throws Exception {
		CacheManager cm = new CacheManager();
		for (String name : new String[] { "applicationCache", "sessionCache", "seoCache" }) {
			// Each node gets all three named caches in its own manager, holding 100 elements each
			// in memory.
			eh.addCache(new Cache(name, 100, false, false, 0, 0));
		}
		cm.setApplicationCache(eh.getCache("applicationCache"));
		cm.setSessionCache(eh.getCache("sessionCache"));
		cm.setSeoCache(eh.getCache("seoCache"));
		cm.setMemcachedManager(memcached);
		// Called after every setter, as a container would.
		cm.afterPropertiesSet();
		return cm;
	}

	@Test
	public void sessionWrittenOnOneNodeIsReadOnTheOtherAndRemovedFromBoth() throws Exception {
		CacheManager one = node(eh1), two = node(eh2);
		String sid = UUID.randomUUID().toString().replace("-", "");

		Map<String, Object> session = one.getSessionFromCache(sid);
		session.put("SESSION_LOGGED_ON_USER", "admin");
		one.replaceSessionToCache(sid, session);

		// Node two has no local copy yet, so getSessionFromCache must fetch it from memcached and
		// then keep it locally.
		assertNull(two.getSessionCache().get(sid));
		assertEquals("admin", two.getSessionFromCache(sid).get("SESSION_LOGGED_ON_USER"));
		assertTrue(two.getSessionCache().isKeyInCache(sid));

		// Removal clears both the local copy and the memcached entry.
		one.removeSessionFromCache(sid);
		assertNull(one.getSessionCache().get(sid));
		assertNull(memcached.getMemCachedClient().get(sid));
		// the other node's local copy does not keep the session alive
		assertNull(two.getSessionFromCache(sid).get("SESSION_LOGGED_ON_USER"));
		// Clears node two's local copy too, so nothing of the session remains.
		two.removeSessionFromCache(sid);
	}
}
