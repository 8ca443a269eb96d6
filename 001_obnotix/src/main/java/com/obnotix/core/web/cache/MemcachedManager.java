/*
 * Spring-managed holder of a single memcached client. Spring injects the server list,
 * afterPropertiesSet builds the client using the binary protocol, getMemCachedClient hands that
 * one client to callers, and destroy shuts it down when the context closes.
 */
package com.obnotix.core.web.cache;

import java.io.IOException;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.command.BinaryCommandFactory;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * memcached客户端管理（可选）。使用二进制协议，CacheManager的getAndTouch需要它。
 */
public class MemcachedManager implements InitializingBean, DisposableBean {

	/** 服务器列表，多个以空格分隔，如 "127.0.0.1:11211 127.0.0.2:11211" */
	private String servers = "127.0.0.1:11211";

	/**
	 * Null until afterPropertiesSet has run, so a caller reading it earlier gets null.
	 */
	private MemcachedClient memCachedClient;

	public void setServers(String servers) {
		this.servers = servers;
	}

	@Override
	public void afterPropertiesSet() throws IOException {
		XMemcachedClientBuilder builder = new XMemcachedClientBuilder(AddrUtil.getAddresses(servers));
		builder.setCommandFactory(new BinaryCommandFactory());
		// A failure to build propagates as IOException and leaves the client null.
		memCachedClient = builder.build();
	}

	public MemcachedClient getMemCachedClient() {
		return memCachedClient;
	}

	@Override
	public void destroy() throws IOException {
		// Skips shutdown when no client was ever built.
		if (memCachedClient != null) {
			memCachedClient.shutdown();
		}
	}
}
