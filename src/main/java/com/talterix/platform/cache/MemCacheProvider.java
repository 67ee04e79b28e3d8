/*
 * Keeps named caches entirely in process memory: the provider maps names to private MemCache
 * units, and each unit maps keys to a two-slot array of value and expiry time. Expired items are
 * never swept; get notices them and removes them lazily.
 */
package com.talterix.platform.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**********************************************************
 * 
 * 内存缓存
 *
 **********************************************************/
public class MemCacheProvider implements CacheProvider {

    private ConcurrentHashMap<String, Cache> caches = new ConcurrentHashMap<String, Cache>();

    @Override
    public List<String> getAll() {
        return new ArrayList<String>(caches.keySet());
    }

    @Override
    public Cache getCache(String name) {
        Cache cache = caches.get(name);
        if (cache == null) {
            // putIfAbsent keeps whichever unit another thread stored first, and the get after it
            // returns that winner, so every caller of a name shares one unit.
            caches.putIfAbsent(name, new MemCache(name));
            cache = caches.get(name);
        }
        return cache;
    }

    @Override
    public void remove(String name) {
        Cache cache = caches.remove(name);
        if (cache != null) {
            cache.removeAll();
        }
    }

    @Override
    public void removeAll() {
        for (String name : getAll()) {
            remove(name);
        }
    }

    /**
     * 内存缓存单元，缓存项可设存活时间（秒）
     */
    private static class MemCache implements Cache {

        private String name;

        /**
         * 缓存项：值及过期时间（毫秒，0为永不过期）
         */
        private ConcurrentHashMap<Object, Object[]> items = new ConcurrentHashMap<Object, Object[]>();

        private MemCache(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void put(Object key, Object value) {
            items.put(key, new Object[] { value, 0L });
        }

        @Override
        public void put(Object key, Object value, int timeout) {
            // Multiplying in long lets a timeout of 3,000,000 seconds become 3,000,000,000
            // milliseconds without int overflow; a timeout of 0 reads as expired at once.
            items.put(key, new Object[] { value, System.currentTimeMillis() + timeout * 1000L });
        }

        @Override
        public Object get(Object key) {
            Object[] item = items.get(key);
            if (item == null) {
                return null;
            }
            long expire = (Long) item[1];
            if (expire > 0 && expire <= System.currentTimeMillis()) {
                // The two-argument remove deletes only this exact array, so a value put again
                // meanwhile is kept; an item put at T with timeout 60 is gone at T+60000 ms.
                items.remove(key, item);
                return null;
            }
            return item[0];
        }

        @Override
        public void update(Object key, Object value) {
            put(key, value);
        }

        @Override
        public void remove(Object key) {
            items.remove(key);
        }

        @Override
        public void removeAll() {
            items.clear();
        }
    }
}
