/*
 * Adapts one JCS region to the Cache contract; JCSCacheProvider creates it with a region name and
 * the JCS handle for that region. Writes and removals catch CacheException and log it, so callers
 * never see a failure, while get returns whatever the region holds.
 */
package com.talterix.platform.cache;

import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;

import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.apache.jcs.engine.behavior.ICompositeCacheAttributes;
import org.apache.jcs.engine.behavior.IElementAttributes;

/**********************************************************
 * 
 * JCS缓存单元
 *
 **********************************************************/
public class JCSCache implements Cache{

    private static Log log = LogManager.getLog(JCSCache.class);
    
    private JCS jcs;
    
    private String name;
    
    protected JCSCache(String name, JCS jcs){
        this.name = name;
        this.jcs = jcs;
    }
    
    @Override
    public void put(Object key, Object value){
        try {
            jcs.put(key, value);
        }
        catch(CacheException e) {
            log.error("添加缓存对象失败！", e);
        }
    }
    
    @Override
    public void put(Object key, Object value, int timeout){
        try {
            // Starts from the region's default element attributes, which JCSCacheProvider
            // configured, and overrides only the lifetime, so an item put with timeout 60 expires
            // after 60 seconds even when the region default is eternal.
            IElementAttributes attributes = jcs.getDefaultElementAttributes();
            attributes.setIsEternal(false);
            attributes.setMaxLifeSeconds(timeout);
            jcs.put(key, value, attributes);
        }
        catch(CacheException e) {
            log.error("添加缓存对象失败！", e);
        }
    }
    
    @Override
    public Object get(Object key) {
        return jcs.get(key);
    }
    
    @Override
    public void update(Object key, Object value){
        // A JCS put replaces any existing entry for the key, so update needs nothing more.
        put(key, value);
    }
    
    @Override
    public void remove(Object key){
        try {
            jcs.remove(key);
        }
        catch(CacheException e) {
            log.error("清除缓存对象失败！", e);
        }
    }
    
    @Override
    public void removeAll(){
        try {
            jcs.clear();
        }
        catch(CacheException e) {
            log.error("清除缓存对象失败！", e);
        }
    }

    /**
     * 修改最大尺寸
     * @param maxSize 最大尺寸
     */
    public void setMaxSize(int maxSize) {
        // The attributes are read, changed and written back so the region's other settings are
        // kept.
        ICompositeCacheAttributes attr = jcs.getCacheAttributes();
        attr.setMaxObjects(maxSize);
        jcs.setCacheAttributes(attr);
    }

    /**
     * 获取最大尺寸
     */
    public int getMaxSize() {
        return jcs.getCacheAttributes().getMaxObjects();
    }

    
    /**
     * 获取缓存单元名称
     */
    @Override
    public String getName() {
        return name;
    }
}
