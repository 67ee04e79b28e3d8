/*
 * JUnit checks that cache implementations keep one contract: a stored value reads back, an entry
 * stored with lifetime 1 is gone after 1.5 seconds while one stored without a lifetime stays,
 * update replaces, remove and removeAll clear. One test takes a JCS-backed cache from CacheManager
 * and checks the manager's name registry; the other checks that the in-memory provider gives the
 * same object for a name and that its removeAll drops every cache.
 */
package com.talterix.platform.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CacheTest {

    /**
     * put/get, an entry lifetime that runs out while a plain entry stays, update, remove, removeAll
     */
    private static void checkCache(Cache cache) throws InterruptedException {
        cache.put("short", "1", 1);
        cache.put("plain", "2");
        assertEquals("1", cache.get("short"));
        // Waits past the lifetime of 1 given at put, with half a second of margin.
        Thread.sleep(1500);
        assertNull(cache.get("short"));
        assertEquals("2", cache.get("plain"));
        cache.update("plain", "3");
        assertEquals("3", cache.get("plain"));
        cache.remove("plain");
        assertNull(cache.get("plain"));
        cache.put("x", "y");
        cache.removeAll();
        assertNull(cache.get("x"));
    }

    @Test
    public void cacheManagerGivesJcsCacheWithDiskOff() throws Exception {
        Cache cache = CacheManager.getCache("unit");
        assertTrue(cache instanceof JCSCache);
        checkCache(cache);
        assertTrue(CacheManager.getAll().contains("unit"));
        CacheManager.remove("unit");
        assertFalse(CacheManager.getAll().contains("unit"));
    }

    @Test
    public void memoryProviderKeepsOneCachePerName() throws Exception {
        CacheProvider provider = new MemCacheProvider();
        Cache cache = provider.getCache("unit");
        // Identity, not equality: the provider must return the very same instance for a name.
        assertTrue(cache == provider.getCache("unit"));
        checkCache(cache);
        cache.put("x", "y");
        provider.removeAll();
        assertTrue(provider.getAll().isEmpty());
        // A cache requested again after removeAll must no longer hold the earlier entry.
        assertNull(provider.getCache("unit").get("x"));
    }
}
