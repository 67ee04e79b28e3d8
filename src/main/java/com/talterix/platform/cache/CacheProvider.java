/*
 * Contract for creating, listing and dropping named Cache units; CacheManager forwards every call
 * to one implementation.
 */
package com.talterix.platform.cache;

import java.util.List;

/**********************************************************
 * 
 * 
 * 缓存提供者接口
 *
 **********************************************************/
public interface CacheProvider {

    public Cache getCache(String name);
    
    public List<String> getAll();
    
    public void remove(String name);
    
    public void removeAll();
    
}
