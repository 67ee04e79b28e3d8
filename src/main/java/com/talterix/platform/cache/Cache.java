/*
 * Contract for a named cache unit holding object keys and values; the units here are handed out by
 * a CacheProvider.
 */
package com.talterix.platform.cache;

/**********************************************************
 * 
 * 
 * 缓存接口
 *
 **********************************************************/
public interface Cache {

    public String getName();
    
    public void put(Object key, Object value);
    
    /**
     * timeout is in seconds in both implementations.
     */
    public void put(Object key, Object value, int timeout);
    
    public Object get(Object key);
    
    public void update(Object key, Object value);
    
    public void remove(Object key);
    
    public void removeAll();
    
}
