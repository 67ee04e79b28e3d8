package com.talterix.platform.cache;

import java.util.List;

/**********************************************************
 * 
 * 内存缓存
 *
 **********************************************************/
public class MemCacheProvider implements CacheProvider {

    @Override
    public List<String> getAll() {
        return null;
    }

    @Override
    public Cache getCache(String name) {
        return null;
    }

    @Override
    public void remove(String name) {

    }

    @Override
    public void removeAll() {

    }

}
