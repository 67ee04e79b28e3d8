/*
 * Configures the JCS default region once, from platform.cache.jcs.* settings, and then hands out
 * one JCSCache per region name. The constructor builds a Properties object and passes it to the
 * CompositeCacheManager before any region exists, so regions later created through JCS.getInstance
 * in getCache take these defaults. The caches table records every wrapper handed out, and getAll,
 * remove and removeAll work only on names in it. Disk spooling is optional and, when on, stores
 * data under the cache folder of the platform home.
 */
package com.talterix.platform.cache;

import com.talterix.platform.Platform;
import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.util.NumberUtil;
import com.talterix.platform.util.StringUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.apache.jcs.engine.control.CompositeCacheManager;

/**********************************************************
 * 
 * JCS缓存提供者
 * 
 **********************************************************/
public class JCSCacheProvider implements CacheProvider{

    private static Log log = LogManager.getLog(JCSCacheProvider.class);
    
    /**
     * Guards creation in getCache; a zero-length array is enough to serve as a monitor.
     */
    private Object lock = new byte[0];
    
    /**
     * Hashtable synchronizes each get and put, which lets getCache read without taking lock.
     */
    private Hashtable<String, Cache> caches = new Hashtable<String, Cache>();
    
    public JCSCacheProvider(){
        try{
            String value = Platform.getProperty("platform.cache.jcs.engine.disk.enable");
            // Disk caching is on unless the setting says otherwise; true is the default given.
            boolean isUseDiskCache = NumberUtil.parseBoolean(value, true);
            
            Properties property = new Properties();
            //使用硬盘缓存时为DC，否则只用内存
            property.setProperty("jcs.default", isUseDiskCache ? "DC" : "");
            property.setProperty("jcs.default.elementattributes", "org.apache.jcs.engine.ElementAttributes");
            //缓存项是否永久不过期
            value = Platform.getProperty("platform.cache.jcs.region.element.eternal", "true");

            boolean isEternal = NumberUtil.parseBoolean(value, true);
            
            if(isEternal)
                property.setProperty("jcs.default.elementattributes.IsEternal", "true");
            else
                property.setProperty("jcs.default.elementattributes.IsEternal", "false"); 
            
            //最大存活时间
            String maxLifeTime = Platform.getProperty("platform.cache.jcs.region.element.maxLifeTime", "600");
            // Lifetime and idle time are written even when IsEternal is true; their defaults are
            // 600 and 300 seconds.
            property.setProperty("jcs.default.elementattributes.MaxLifeSeconds", maxLifeTime);  

            //空闲时间，默认5分钟
            String maxIdleTime = Platform.getProperty("platform.cache.jcs.region.element.maxIdleTime", "300");
            // This element idle time comes from region.element.maxIdleTime, a different setting
            // from the memory shrinker's engine.memory.maxIdleTime below.
            property.setProperty("jcs.default.elementattributes.IdleTime", maxIdleTime);
            
            if(isUseDiskCache)
                property.setProperty("jcs.default.elementattributes.IsSpool", "true");  //将对象往磁盘
            else
                property.setProperty("jcs.default.elementattributes.IsSpool", "false");  //将对象往磁盘
            
            property.setProperty("jcs.default.elementattributes.IsLateral", "false");
            property.setProperty("jcs.default.elementattributes.IsRemote", "false");
            property.setProperty("jcs.default.cacheattributes", "org.apache.jcs.engine.CompositeCacheAttributes");
            
            //内存配置
            int maxSize = NumberUtil.parseInt(Platform.getProperty("platform.cache.jcs.engine.memory.maxSize"), 1000);
            // Unlike the other memory settings, which pass the configured text through unchanged,
            // the object limit is parsed as an int with 1000 as the default and then written back
            // as text.
            property.setProperty("jcs.default.cacheattributes.MaxObjects", Integer.toString(maxSize));  //缓存对象个数限制
            property.setProperty("jcs.default.cacheattributes.MemoryCacheName", "org.apache.jcs.engine.memory.lru.LRUMemoryCache");

            value = StringUtil.format(Platform.getProperty("platform.cache.jcs.engine.memory.shrinke"), "true");
            property.setProperty("jcs.default.cacheattributes.UseMemoryShrinker", value); //是否启动缩小管理线程

            //Shrinker线程的运行周期，默认300秒
            value = StringUtil.format(Platform.getProperty("platform.cache.jcs.engine.memory.shrinkeInterval"), "300");
            property.setProperty("jcs.default.cacheattributes.ShrinkerIntervalSeconds", value); //执行清空闲缓存线程的时间周期
            //Shrinker将删除超过最大空闲时间没有访问的缓存元素，默认300秒
            value = StringUtil.format(Platform.getProperty("platform.cache.jcs.engine.memory.maxIdleTime"), "300");
            property.setProperty("jcs.default.cacheattributes.MaxMemoryIdleTimeSeconds", value); //最大空闲时间
            //Shrinker每次运行最多移到磁盘上的缓存元素个数，默认500（只针对用磁盘存储的高速缓存）
            value = StringUtil.format(Platform.getProperty("platform.cache.jcs.engine.memory.maxSpoolPerRun"), "500");
            property.setProperty("jcs.default.cacheattributes.MaxSpoolPerRun", value);
        
            if(isUseDiskCache){
                //硬盘设置
                property.setProperty("jcs.auxiliary.DC", "org.apache.jcs.auxiliary.disk.indexed.IndexedDiskCacheFactory");
                property.setProperty("jcs.auxiliary.DC.attributes", "org.apache.jcs.auxiliary.disk.indexed.IndexedDiskCacheAttributes");
                
                //设置硬盘缓存路径为平台主目录下的cache目录
                String path = Platform.getHome() + "cache/";
                File dir = new File(path);
                if(!dir.exists())
                    dir.mkdirs();
                property.setProperty("jcs.auxiliary.DC.attributes.DiskPath", path);

                //硬盘缓存项最大个数
                value = StringUtil.format(Platform.getProperty("platform.cache.jcs.engine.disk.maxSize"), "10000");
                property.setProperty("jcs.auxiliary.DC.attributes.MaxKeySize", value);
                //待写入区最大个数
                value = StringUtil.format(Platform.getProperty("platform.cache.jcs.engine.disk.maxPurgatorySize"), "5000");
                property.setProperty("jcs.auxiliary.DC.attributes.MaxPurgatorySize", value);
                //回收站优化 
                value = StringUtil.format(Platform.getProperty("platform.cache.jcs.engine.disk.maxRecycleBinSize"), "5000");
                property.setProperty("jcs.auxiliary.DC.attributes.MaxRecycleBinSize", value);
                //删除达到指定次数后，硬盘缓存开始做优化
                value = StringUtil.format(Platform.getProperty("platform.cache.jcs.engine.disk.optimizeAtRemoveCount"), "500");
                property.setProperty("jcs.auxiliary.DC.attributes.OptimizeAtRemoveCount", value);
                //系统关闭时做优化
                value = StringUtil.format(Platform.getProperty("platform.cache.jcs.engine.disk.optimizeOnShutdown"), "true");
                property.setProperty("jcs.auxiliary.DC.attributes.OptimizeOnShutdown", value);
                
            }
            
            // getUnconfiguredInstance returns the shared manager without loading a configuration
            // file, so configure applies only the properties built above.
            CompositeCacheManager ccm = CompositeCacheManager.getUnconfiguredInstance();
            ccm.configure(property);
        }
        catch (Exception e) {
            // Any failure, including one while reading settings, is only logged; the provider is
            // still constructed and getCache still asks JCS for regions.
            log.error("初始化缓存失败！", e);
        }
    }

    @Override
    public Cache getCache(String name) {
        Cache cache = caches.get(name);
        
        if(cache != null)
            return cache;
        
        // The second lookup under lock makes two threads asking for a new name share one JCSCache
        // instead of each storing its own.
        synchronized(lock) {
            cache = caches.get(name);
            
            if(cache != null){
                return cache;
            }
            else{
                try {
                    JCS jcs = JCS.getInstance(name);
                    cache = new JCSCache(name, jcs);
                    caches.put(name, cache);
                }
                catch(CacheException e) {
                    // On failure nothing is stored and null is returned, so a later call for the
                    // same name tries again.
                    log.error("创建缓存单元失败！", e);
                }
            }
        }
        
        return cache;
        
    }
    
    @Override
    public List<String> getAll(){
        // Returns a copy of the names, so the caller may change it without affecting caches.
        List<String> list = new Vector<String>();
        Enumeration<String> enu = caches.keys();
        while(enu.hasMoreElements()){
            list.add(enu.nextElement());
        }
        return list;
    }
    
    @Override
    public void remove(String name){
        Cache cache = caches.get(name);
        
        if(cache != null){
            // The region's contents are cleared before the wrapper is dropped; a later getCache
            // with the same name creates a new wrapper over JCS.getInstance.
            cache.removeAll();
            caches.remove(name);
        }
    }

    @Override
    public synchronized void removeAll(){
        //遍历名称的副本，remove会修改caches
        for(Iterator<String> iterator=new Vector<String>(caches.keySet()).iterator(); iterator.hasNext();){
            // Each name goes through remove, so every region is emptied as well as unregistered.
            remove(iterator.next());
        }
    }
}
