/*
 * Static front for the cache subsystem: on class load it instantiates the CacheProvider whose
 * class name is in the platform.cache.provider setting, and each public method delegates to that
 * one provider instance. Reading the setting triggers Platform's own static loading first.
 */
package com.talterix.platform.cache;

import com.talterix.platform.Platform;
import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.ui.Text;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**********************************************************
 * 
 * 缓存管理 
 * 
 **********************************************************/
public class CacheManager {

    private static CacheProvider provider;
    
    static {
        Log log = LogManager.getLog(CacheManager.class);
        try {
            String className = Platform.getProperty("platform.cache.provider");
            // The named class needs a public no-argument constructor; if one of the caught
            // exceptions occurs, provider stays null and every later call here fails with
            // NullPointerException.
            provider = (CacheProvider)Class.forName(className).newInstance();
        } 
        catch (ClassNotFoundException e) {
            log.error("类文件不存在!", e);
        }
        catch (IllegalAccessException e) {
            log.error("类对象访问失败！", e);
        }
        catch (InstantiationException e) {
            log.error("实例化对象失败！", e);
        }
    }

    private CacheManager(){}
    
    
    /**
     * 获取指定名称的缓存单元
     * @param name  缓存单元名称
     */
    public static Cache getCache(String name) {
        return provider.getCache(name);
    }
    
    /**
     * 获取所有缓存单元名称
     */
    public static List<String> getAll() {
        return provider.getAll();
    }
    
    /**
     * 删除指定名称的缓存单元 
     * @param name  缓存单元名称
     */
    public static void remove(String name){
        provider.remove(name);
    }
    
    /**
     * 删除所有缓存单元
     */
    public static void removeAll(){
        provider.removeAll();
    }
    
    
    /**
     * Caches a map holding a Text, then changes that Text's word and prints the word read back
     * through the cache, showing whether the provider keeps the same object.
     */
    public static void main(String[] args){
        
        Map<String, Text> map = new HashMap<String, Text>();
        
        Text t = Text.getText("dddd");
        
        map.put("1", t);
        
        Cache cache = CacheManager.getCache("cache");
        
        cache.put("1", map);
        
        
        
        t.setWord("ccc");
        
        map = (Map<String, Text>)cache.get("1");
        
        Text t1 = map.get("1");
        
        System.out.println(t1.getWord());
        
    }
}
