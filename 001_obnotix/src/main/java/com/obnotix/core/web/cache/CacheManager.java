/*
 * Keeps five kinds of data in ehcache Caches, optionally mirrored to memcached: per-id session
 * maps, the data dictionary, three permission lists, one SystemConfig and the SEO map. Each kind
 * follows the same cycle. A get reads its key from the local Cache, then from memcached, and on a
 * double miss calls its reload method, which rebuilds the value from a service or from DataDict
 * and writes it to both tiers. A remove clears both tiers, so the next get rebuilds.
 * Application-level values sit under fixed string keys in applicationCache, except the SEO map,
 * which has its own seoCache. Only reloadPermissionsToCache and reloadSystemConfigToCache share
 * the instance lock.
 */
package com.obnotix.core.web.cache;

import com.obnotix.common.acl.service.IAclService;
import com.obnotix.common.config.domain.SystemConfig;
import com.obnotix.common.config.service.ISystemConfigService;
import com.obnotix.core.commons.ServicesFactory;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.energy.seo.entity.SeoConfig;
import com.obnotix.energy.seo.sercice.ISeoConfigService;
import com.obnotix.system.web.dd.DataDict;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Two-tier cache. Every read tries the local ehcache first (sessions only without memcached, see
 * getSessionFromCache), then memcached when a MemcachedManager is set, and only then rebuilds from
 * the service layer. Rebuilt values are written to both tiers.
 * A memcached error is logged and treated as a miss, so memcached is optional.
 */
public class CacheManager implements InitializingBean {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * When this is null, every branch guarded by memcachedManager != null is skipped and the class
     * works on ehcache alone. Errors from the client are caught where they occur and never
     * propagate to callers.
     */
    private MemcachedManager memcachedManager;

    /**
     * Holds the data dictionary, the three permission maps and the SystemConfig, each under its
     * own constant key declared further down.
     */
    private Cache applicationCache;

    /**
     * Keyed by session id. Each value is the per-session map handed out by getSessionFromCache and
     * rewritten by replaceSessionToCache.
     */
    private Cache sessionCache;

    /**
     * Holds only the SEO map, under APPLICATION_SEOCONFIG. It is kept apart from applicationCache,
     * so removing or reloading SEO data leaves the other application keys alone.
     */
    private Cache seoCache;

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this after the setters have run. A missing cache then fails bean creation
        // instead of causing a NullPointerException on the first get. memcachedManager is not
        // checked because it is optional.
        Assert.notNull(applicationCache, "applicationCache is required");
        Assert.notNull(sessionCache, "sessionCache is required");
        Assert.notNull(seoCache, "seoCache is required");
    }

    public MemcachedManager getMemcachedManager() {
        return memcachedManager;
    }

    public void setMemcachedManager(MemcachedManager memcachedManager) {
        this.memcachedManager = memcachedManager;
    }

    public Cache getApplicationCache() {
        return applicationCache;
    }

    public void setApplicationCache(Cache applicationCache) {
        this.applicationCache = applicationCache;
    }

    public Cache getSessionCache() {
        return sessionCache;
    }

    public void setSessionCache(Cache sessionCache) {
        this.sessionCache = sessionCache;
    }

    public Cache getSeoCache() {
        return seoCache;
    }

    public void setSeoCache(Cache seoCache) {
        this.seoCache = seoCache;
    }

    /**
     * 
     * 获取本地或远程缓存的session，都不存在时创建新的会话并加入缓存
     * 
     * @param sid
     */
    public Map<String, Object> getSessionFromCache(String sid) {
        // Order is local, then remote, then new. A sid found in neither tier gets a fresh empty
        // session, so this method never returns null. With memcached on, sessions are read remote
        // first: it is the tier all nodes share, so a logout or a write on another node is seen here
        // (a local copy would hide it). The local copy then only serves while memcached fails.
        Element element = sessionCache.get(sid);

        if (logger.isDebugEnabled()) {
            logger.debug("获取本地ehcache: " + (element != null) + "; sid: " + sid);
        }
        // 获取本地的登录信息
        if (element != null && memcachedManager == null) {
            // A local hit is returned at once only when memcached is off. With memcached on, a
            // local hit still goes on to the remote read below.
            return (Map<String, Object>) element.getObjectValue();
        }

        // Stays null on a remote miss, on a remote error with no local copy, or when memcached is
        // off. Each of these cases leads to a new session.
        Map<String, Object> session = null;
        // 获取远程的登录信息
        if (memcachedManager != null) {
            try {
                // getAndTouch both reads the session and renews its remote expiry with 1260. This
                // is the same value replaceSessionToCache writes with, so a session that keeps
                // being read keeps its remote entry alive.
                session = (Map<String, Object>) memcachedManager.getMemCachedClient().getAndTouch(sid, 1260);
                if (logger.isDebugEnabled()) {
                    logger.debug("获取远程的memcache: " + (session != null) + "; sid: " + sid);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (logger.isErrorEnabled()) {
                    logger.error("获取远程的memcache,sid: " + sid, e);
                }
                // On a remote error the local copy is served if there is one. Without a local
                // copy, session stays null and a new one is created below.
                if (element != null) {
                    return (Map<String, Object>) element.getObjectValue();
                }
            }

        }
        // A remote hit overwrites the local copy, so this node's ehcache holds whatever was last
        // read from the shared tier.
        if (session != null) {// 将会话添加到本地
            sessionCache.put(new Element(sid, session));
            if (logger.isDebugEnabled()) {
                logger.debug("session会话,记录到本地ehcache, sid: " + sid);
            }
        } else {
            // Reached on a full miss, and also when memcached answers null even though a local
            // element exists; that local entry is then overwritten by the new empty map. Because
            // this is a ConcurrentHashMap, callers cannot put null keys or values into a new
            // session.
            session = new ConcurrentHashMap<String, Object>();
            // 将新的会话加入缓存

            addSessionToCache(sid, session);
        }

        return session;
    }

    /**
     * 
     * 删除用户会话
     * 
     * @param sid
     */
    public void removeSessionFromCache(String sid) {
        // A null sid returns at once and never reaches either cache.
        if (sid == null) {
            return;
        }
        sessionCache.remove(sid);
        if (logger.isDebugEnabled()) {
            logger.debug("ehCache remove,sid:" + sid);
        }

        // 删除远程的登录信息
        if (memcachedManager != null) {
            try {

                // Local removal has already happened by this point. If this call throws, the error
                // is only logged and the remote entry can still be read by other nodes until it
                // expires.
                memcachedManager.getMemCachedClient().deleteWithNoReply(sid);
                if (logger.isDebugEnabled()) {
                    logger.debug("memCache remove:,sid:" + sid);
                }

            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error("memCache remove,sid:" + sid, e);
                }
            }
        }
    }

    /**
     * 
     * 添加用户session
     * 
     * @param sid
     */
    private void addSessionToCache(String sid, Map<String, Object> session) {
        // 本地添加
        sessionCache.put(new Element(sid, session));
        if (logger.isDebugEnabled()) {
            logger.debug("EHCache add: " + sid);
        }
        // 远程添加
        if (memcachedManager != null) {
            try {
                // A new session is stored remotely with expiry 60, lower than the 1260 used by
                // getAndTouch and replace. An untouched new session therefore leaves memcached
                // sooner, and the first remote read or replace extends it.
                memcachedManager.getMemCachedClient().set(sid, 60, session);
                if (logger.isDebugEnabled()) {
                    logger.debug("add session会话,记录到本地ehcache, sid: " + sid);
                }
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error("memCache remove: " + sid, e);
                }
            }
        }

    }

    /**
     * 
     * 更新用户信息
     * 
     * @param sid
     * @param session
     */
    public void replaceSessionToCache(String sid, Map<String, Object> session) {
        // 本地替换
        sessionCache.replace(new Element(sid, session));
        // The ehcache replace above stores only when sid is already present, so a session evicted
        // locally is not put back by this call. The memcached replace below likewise updates only
        // a key that already exists.
        if (logger.isDebugEnabled()) {
            logger.debug("ehcache replace, sid: " + sid);
        }
        // 远程替换
        if (memcachedManager != null) {

            try {
                // Each update resets the remote expiry to 1260, the same value getAndTouch renews
                // with.
                memcachedManager.getMemCachedClient().replaceWithNoReply(sid, 1260, session);
                if (logger.isDebugEnabled()) {
                    logger.debug("memCache replace,sid:" + sid);
                }

            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error("memCache replace,sid:" + sid, e);
                }
            }

        }

    }

    // ======================================DataItem相关缓存操作==============================================//
    /** 应用级缓存之DataItem缓存key **/
    private static final String APPLICATION_DATA_ITEM_INSTANCE_MAP = "APPLICATION_DATA_ITEM_INSTANCE_MAP";
    /** 应用级缓存之权限缓存key-白名单 **/
    private static final String APPLICATION_PERMISSIONS_WHITELIST = "APPLICATION_PERMISSIONS_WHITELIST";
    /** 应用级缓存之权限缓存key-登录验证名单 **/
    private static final String APPLICATION_PERMISSIONS_SESSIONLIST = "APPLICATION_PERMISSIONS_SESSIONLIST";
    /** 应用级缓存之权限缓存key-黑名单 **/
    private static final String APPLICATION_PERMISSIONS_BLACKLIST = "APPLICATION_PERMISSIONS_BLACKLIST";

    /**
     * 
     * 获取数据字典缓存实例
     */
    public Map<String, Object> getDataItemFromCache() {
        // One entry holds the whole dictionary map from DataDict.initialize, rather than one entry
        // per item.
        Element element = applicationCache.get(APPLICATION_DATA_ITEM_INSTANCE_MAP);
        if (logger.isDebugEnabled()) {
            logger.debug("获取本地DataItem cache: " + (element != null) + ";cache_key:" + APPLICATION_DATA_ITEM_INSTANCE_MAP);
        }
        // 获取本地的信息
        if (element != null) {
            return (Map<String, Object>) element.getObjectValue();
        }

        // Stays null on a remote miss, on a swallowed remote error, or when memcached is off. All
        // three cases end in a full rebuild below.
        Map<String, Object> dataItemInstanceMap = null;
        // 获取远程的信息
        if (memcachedManager != null) {
            try {
                dataItemInstanceMap = (Map<String, Object>) memcachedManager.getMemCachedClient().get(APPLICATION_DATA_ITEM_INSTANCE_MAP);
                if (logger.isDebugEnabled()) {
                    logger.debug("获取远程的memcache: " + (dataItemInstanceMap != null) + "; cache_key:" + APPLICATION_DATA_ITEM_INSTANCE_MAP);
                }
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.debug("获取远程的memcache,cache_key: " + APPLICATION_DATA_ITEM_INSTANCE_MAP, e);
                }
            }

        }
        // A remote hit is copied into applicationCache, so later calls on this node are served
        // locally.
        if (dataItemInstanceMap != null) {// 添加到本地
            applicationCache.put(new Element(APPLICATION_DATA_ITEM_INSTANCE_MAP, dataItemInstanceMap));
            if (logger.isDebugEnabled()) {
                logger.debug("ehcache replace, cache_key: " + APPLICATION_DATA_ITEM_INSTANCE_MAP);
            }
        } else {
            dataItemInstanceMap = reloadDataItemToCache();
        }

        return dataItemInstanceMap;
    }

    /**
     * 从应用缓存中删除数据字典缓存实例
     */
    public void removeDataItemFromCache() {
        // Clears both tiers, so the next getDataItemFromCache rebuilds through
        // reloadDataItemToCache. Other nodes that already hold a local copy keep serving it,
        // because their own ehcache is not touched.
        applicationCache.remove(APPLICATION_DATA_ITEM_INSTANCE_MAP);
        if (logger.isDebugEnabled()) {
            logger.debug("ehCache remove,cache_key:" + APPLICATION_DATA_ITEM_INSTANCE_MAP);
        }

        // 删除远程的信息
        if (memcachedManager != null) {
            try {

                memcachedManager.getMemCachedClient().deleteWithNoReply(APPLICATION_DATA_ITEM_INSTANCE_MAP);
                if (logger.isDebugEnabled()) {
                    logger.debug("memCache remove:,cache_key:" + APPLICATION_DATA_ITEM_INSTANCE_MAP);
                }

            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error("memCache remove,cache_key:" + APPLICATION_DATA_ITEM_INSTANCE_MAP, e);
                }
            }
        }
    }

    /**
     * 重新加载数据字典应用级缓存
     */
    public Map<String, Object> reloadDataItemToCache() {
        // Rebuilt from DataDict.initialize on every call. The method is not synchronized, so
        // concurrent misses on one node can each rebuild, and the last put wins.
        Map<String, Object> dataItemInstanceMap = DataDict.initialize();
        // 本地添加
        applicationCache.put(new Element(APPLICATION_DATA_ITEM_INSTANCE_MAP, dataItemInstanceMap));
        if (logger.isDebugEnabled()) {
            logger.debug("ehcache replace, cache_key: " + APPLICATION_DATA_ITEM_INSTANCE_MAP);
        }
        // 远程添加
        if (memcachedManager != null) {
            try {
                // Expiry 0 is used for every application-level key in this class. In memcached
                // that means the entry does not time out and leaves only when deleted or evicted.
                memcachedManager.getMemCachedClient().set(APPLICATION_DATA_ITEM_INSTANCE_MAP, 0, dataItemInstanceMap);
                if (logger.isDebugEnabled()) {
                    logger.debug("memCache replace,cache_key:" + APPLICATION_DATA_ITEM_INSTANCE_MAP);
                }

            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error("memCache replace,cache_key:" + APPLICATION_DATA_ITEM_INSTANCE_MAP, e);
                }
            }

        }
        return dataItemInstanceMap;
    }

    // =======================================权限相关缓存操作 =================================================//
    /**
     * 从应用级缓存中获取指定类型的权限
     * 
     * @param aclLevel 权限类型
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getPermissionsFromCache(EAclLevel aclLevel) {
        // This first switch only chooses which local key to read. A level with no case here
        // returns null before any cache is touched.
        Element element = null;
        switch (aclLevel) {
            case WHITE:
                element = applicationCache.get(APPLICATION_PERMISSIONS_WHITELIST);
                if (logger.isDebugEnabled()) {
                    logger.debug("获取本地cache: " + (element != null) + ";cache_key:" + APPLICATION_PERMISSIONS_WHITELIST);
                }
                break;
            case SESSION:
                element = applicationCache.get(APPLICATION_PERMISSIONS_SESSIONLIST);
                if (logger.isDebugEnabled()) {
                    logger.debug("获取本地cache: " + (element != null) + ";cache_key:" + APPLICATION_PERMISSIONS_SESSIONLIST);
                }
                break;
            case BLACK:
                element = applicationCache.get(APPLICATION_PERMISSIONS_BLACKLIST);
                if (logger.isDebugEnabled()) {
                    logger.debug("获取本地cache: " + (element != null) + ";cache_key:" + APPLICATION_PERMISSIONS_BLACKLIST);
                }
                break;
            default:
                return null;
        }
        // 获取本地的信息
        if (element != null) {
            return (Map<String, String>) element.getObjectValue();
        }

        // Remains null on a remote miss, on a remote error, or when memcached is off, and each of
        // those leads to the reload below.
        Map<String, String> permissionLists = null;
        // 获取远程的信息
        if (memcachedManager != null) {
            try {
                switch (aclLevel) {
                    case WHITE:
                        // Each remote hit is copied to the local tier inside its own case, because
                        // after this switch the key is no longer selected.
                        permissionLists = (Map<String, String>) memcachedManager.getMemCachedClient().get(APPLICATION_PERMISSIONS_WHITELIST);
                        if (permissionLists != null) {
                            applicationCache.put(new Element(APPLICATION_PERMISSIONS_WHITELIST, permissionLists));
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug("获取远程的memcache: " + (element != null) + ";cache_key:" + APPLICATION_PERMISSIONS_WHITELIST);
                        }
                        break;
                    case SESSION:
                        permissionLists = (Map<String, String>) memcachedManager.getMemCachedClient().get(APPLICATION_PERMISSIONS_SESSIONLIST);
                        if (permissionLists != null) {
                            applicationCache.put(new Element(APPLICATION_PERMISSIONS_SESSIONLIST, permissionLists));
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug("获取远程的memcache: " + (element != null) + ";cache_key:" + APPLICATION_PERMISSIONS_SESSIONLIST);
                        }
                        break;
                    case BLACK:
                        permissionLists = (Map<String, String>) memcachedManager.getMemCachedClient().get(APPLICATION_PERMISSIONS_BLACKLIST);
                        if (permissionLists != null) {
                            applicationCache.put(new Element(APPLICATION_PERMISSIONS_BLACKLIST, permissionLists));
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug("获取远程的memcache: " + (element != null) + ";cache_key:" + APPLICATION_PERMISSIONS_BLACKLIST);
                        }
                        break;
                    default:
                        return null;
                }

            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.debug("获取远程的memcache,cache_key: " + aclLevel, e);
                }
            }
        }

        // The reload fills all three lists together, and the requested one is then read back by
        // the same key switch. For example, a WHITE request with both tiers empty reloads the
        // white, session and black lists, then returns the white map from applicationCache. If
        // that read misses, the null permissionLists is returned.
        if (permissionLists == null) {
            reloadPermissionsToCache();
            switch (aclLevel) {
                case WHITE:
                    element = applicationCache.get(APPLICATION_PERMISSIONS_WHITELIST);
                    if (logger.isDebugEnabled()) {
                        logger.debug("获取本地cache: " + (element != null) + ";cache_key:" + APPLICATION_PERMISSIONS_WHITELIST);
                    }
                    break;
                case SESSION:
                    element = applicationCache.get(APPLICATION_PERMISSIONS_SESSIONLIST);
                    if (logger.isDebugEnabled()) {
                        logger.debug("获取本地cache: " + (element != null) + ";cache_key:" + APPLICATION_PERMISSIONS_SESSIONLIST);
                    }
                    break;
                case BLACK:
                    element = applicationCache.get(APPLICATION_PERMISSIONS_BLACKLIST);
                    if (logger.isDebugEnabled()) {
                        logger.debug("获取本地cache: " + (element != null) + ";cache_key:" + APPLICATION_PERMISSIONS_BLACKLIST);
                    }
                    break;
                default:
                    return null;
            }
            if (element != null) {
                return (Map<String, String>) element.getObjectValue();
            }
        }

        // Here permissionLists holds the value memcached returned.
        return permissionLists;
    }

    /**
     * 
     * 删除白名单、登录验证名单和黑名单
     */
    public void removePermissionsFromCache() {
        // All three lists are cleared together, matching reloadPermissionsToCache, which always
        // rebuilds all three.
        applicationCache.remove(APPLICATION_PERMISSIONS_WHITELIST);
        applicationCache.remove(APPLICATION_PERMISSIONS_SESSIONLIST);
        applicationCache.remove(APPLICATION_PERMISSIONS_BLACKLIST);
        if (logger.isDebugEnabled()) {
            logger.debug("ehCache remove,cache_key:" + APPLICATION_PERMISSIONS_WHITELIST);
        }

        // 删除远程的信息
        if (memcachedManager != null) {
            try {

                // The three deletes share one try block, so an exception on an earlier key skips
                // the later ones.
                memcachedManager.getMemCachedClient().deleteWithNoReply(APPLICATION_PERMISSIONS_WHITELIST);
                memcachedManager.getMemCachedClient().deleteWithNoReply(APPLICATION_PERMISSIONS_SESSIONLIST);
                memcachedManager.getMemCachedClient().deleteWithNoReply(APPLICATION_PERMISSIONS_BLACKLIST);
                if (logger.isDebugEnabled()) {
                    logger.debug("memCache remove:,cache_key:" + APPLICATION_PERMISSIONS_WHITELIST);
                }

            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error("memCache remove,cache_key:" + APPLICATION_PERMISSIONS_WHITELIST, e);
                }
            }
        }
    }

    /**
     * 重新加载权限缓存
     */
    public synchronized void reloadPermissionsToCache() {
        // Synchronized on this instance, like reloadSystemConfigToCache, so on one node a
        // permission reload and a config reload never run at the same time. IAclService is looked
        // up from ServicesFactory on every reload rather than held in a field.
        IAclService aclService = ServicesFactory.getBean(IAclService.class);
        // 白名单
        Map<String, String> whiteList = aclService.getWhiteList();
        // 登录验证名单
        Map<String, String> sessionList = aclService.getSessionList();
        // 黑名单
        Map<String, String> blackList = aclService.getBlackList();
        // 本地添加
        applicationCache.put(new Element(APPLICATION_PERMISSIONS_WHITELIST, whiteList));
        applicationCache.put(new Element(APPLICATION_PERMISSIONS_SESSIONLIST, sessionList));
        applicationCache.put(new Element(APPLICATION_PERMISSIONS_BLACKLIST, blackList));
        if (logger.isDebugEnabled()) {
            logger.debug("记录到远程及本地ehcache");
        }
        // 远程添加
        if (memcachedManager != null) {
            try {
                // The three writes share one try block, so if one throws, the lists after it are
                // not written remotely. Their local copies are already in place, though.
                memcachedManager.getMemCachedClient().setWithNoReply(APPLICATION_PERMISSIONS_WHITELIST, 0, whiteList);
                memcachedManager.getMemCachedClient().setWithNoReply(APPLICATION_PERMISSIONS_SESSIONLIST, 0, sessionList);
                memcachedManager.getMemCachedClient().setWithNoReply(APPLICATION_PERMISSIONS_BLACKLIST, 0, blackList);

            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.debug("记录到远程及本地ehcache", e);
                }
            }

        }
    }

    // ========================================系统配置相关缓存操作 =================================================//

    /** 应用级缓存之系统配置信息key **/
    private static final String APPLICATION_APP = "APP";

    /**
     * 从应用级缓存中获取系统配置信息
     */
    public SystemConfig getSystemConfigFromCache() {
        // A single SystemConfig object lives under the key APP.
        Element element = applicationCache.get(APPLICATION_APP);
        // 获取本地的信息
        if (element != null) {
            return (SystemConfig) element.getObjectValue();
        }

        // As in the other getters, a remote error is caught and leaves this null, which sends the
        // call to the rebuild.
        SystemConfig systemConfig = null;
        // 获取远程的信息
        if (memcachedManager != null) {
            try {
                systemConfig = (SystemConfig) memcachedManager.getMemCachedClient().get(APPLICATION_APP);
                if (logger.isDebugEnabled()) {
                    logger.debug("获取远程的memcache: " + (element != null) + ";cache_key:" + APPLICATION_APP);
                }
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.debug("获取远程的memcache,cache_key: " + APPLICATION_APP, e);
                }
            }
        }

        // reloadSystemConfigToCache replaces a null service result with a new SystemConfig, so the
        // rebuild path never returns null.
        if (systemConfig != null) {
            applicationCache.put(new Element(APPLICATION_APP, systemConfig));

        } else {
            systemConfig = reloadSystemConfigToCache();
        }

        return systemConfig;
    }

    /**
     * 重新加载系统配置信息到应用缓存中
     */
    public synchronized SystemConfig reloadSystemConfigToCache() {
        ISystemConfigService systemConfigService = ServicesFactory.getBean(ISystemConfigService.class);
        SystemConfig systemConfig = systemConfigService.getSystemConfig();
        // When the service returns null, an empty SystemConfig is created and cached in both tiers
        // like a real one. It stays there until the next reload, and callers can read it without a
        // null check.
        if (systemConfig == null) {
            systemConfig = new SystemConfig();
        }
        // 本地添加
        applicationCache.put(new Element(APPLICATION_APP, systemConfig));

        // 远程添加
        if (memcachedManager != null) {
            try {
                // A remote failure here is printed to standard error instead of going through the
                // logger, unlike the other reload methods.
                memcachedManager.getMemCachedClient().set(APPLICATION_APP, 0, systemConfig);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return systemConfig;
    }

    // ======================================= SEO信息相关缓存 =================================================//
    /** 应用级缓存之SEO缓存key **/
    private static final String APPLICATION_SEOCONFIG = "APPLICATION_SEOCONFIG";

    /**
     * Looks up one entry by uri in the whole SEO map, loading or rebuilding the map first if
     * needed. An unknown uri gives null. The null check on the map covers the case where
     * getAllSeoConfig returned null.
     */
    public SeoConfig getSeoConfigFromCache(String uri) {
        Map<String, SeoConfig> seoConfigMap = getSeoConfigFromCache();
        if (seoConfigMap != null) {
            return seoConfigMap.get(uri);
        }
        return null;
    }

    /**
     * 
     * 从应用缓存中获取seo配置实例Map
     *
     * 
     * @return seo配置实例Map
     */
    public Map<String, SeoConfig> getSeoConfigFromCache() {
        // The lookup order is the same as getDataItemFromCache, but this reads from seoCache
        // instead of applicationCache.
        Element element = seoCache.get(APPLICATION_SEOCONFIG);
        if (logger.isDebugEnabled()) {
            logger.debug("获取本地DataItem cache: " + (element != null) + ";cache_key:" + APPLICATION_SEOCONFIG);
        }
        // 获取本地的信息
        if (element != null) {
            return (Map<String, SeoConfig>) element.getObjectValue();
        }

        // Stays null on a remote miss, on a swallowed error, or when memcached is off, and then
        // reloadSeoConfigToCache runs.
        Map<String, SeoConfig> seoConfigMap = null;
        // 获取远程的信息
        if (memcachedManager != null) {
            try {
                seoConfigMap = (Map<String, SeoConfig>) memcachedManager.getMemCachedClient().get(APPLICATION_SEOCONFIG);
                if (logger.isDebugEnabled()) {
                    logger.debug("获取远程的memcache: " + (seoConfigMap != null) + "; cache_key:" + APPLICATION_SEOCONFIG);
                }
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.debug("获取远程的memcache,cache_key: " + APPLICATION_SEOCONFIG, e);
                }
            }

        }
        if (seoConfigMap != null) {// 添加到本地
            seoCache.put(new Element(APPLICATION_SEOCONFIG, seoConfigMap));
            if (logger.isDebugEnabled()) {
                logger.debug("ehcache replace, cache_key: " + APPLICATION_SEOCONFIG);
            }
        } else {
            seoConfigMap = reloadSeoConfigToCache();
        }

        return seoConfigMap;
    }

    /**
     * 
     * 从应用级缓存中移除seo配置实例Map
     */
    public void removeSeoConfigFromCache() {
        // Clears both tiers. Other nodes keep any local seoCache copy they already hold until they
        // remove or reload it themselves.
        seoCache.remove(APPLICATION_SEOCONFIG);
        if (logger.isDebugEnabled()) {
            logger.debug("ehCache remove,cache_key:" + APPLICATION_SEOCONFIG);
        }

        // 删除远程的信息
        if (memcachedManager != null) {
            try {

                memcachedManager.getMemCachedClient().deleteWithNoReply(APPLICATION_SEOCONFIG);
                if (logger.isDebugEnabled()) {
                    logger.debug("memCache remove:,cache_key:" + APPLICATION_SEOCONFIG);
                }

            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error("memCache remove,cache_key:" + APPLICATION_SEOCONFIG, e);
                }
            }
        }
    }

    /**
     * 重新加载seo配置实例Map到Cache
     */
    public Map<String, SeoConfig> reloadSeoConfigToCache() {
        // Not synchronized, so concurrent misses on one node may each call getAllSeoConfig, and
        // the last put to seoCache wins.
        ISeoConfigService seoConfigService = ServicesFactory.getBean(ISeoConfigService.class);
        Map<String, SeoConfig> seoConfigMap = seoConfigService.getAllSeoConfig();
        // 本地添加
        seoCache.put(new Element(APPLICATION_SEOCONFIG, seoConfigMap));
        if (logger.isDebugEnabled()) {
            logger.debug("ehcache replace, cache_key: " + APPLICATION_SEOCONFIG);
        }
        // 远程添加
        if (memcachedManager != null) {
            try {
                // Written with expiry 0, like the other application-level keys, so the remote copy
                // stays until removeSeoConfigFromCache deletes it or memcached evicts it.
                memcachedManager.getMemCachedClient().set(APPLICATION_SEOCONFIG, 0, seoConfigMap);
                if (logger.isDebugEnabled()) {
                    logger.debug("memCache replace,cache_key:" + APPLICATION_SEOCONFIG);
                }

            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error("memCache replace,cache_key:" + APPLICATION_SEOCONFIG, e);
                }
            }

        }
        return seoConfigMap;
    }

}
