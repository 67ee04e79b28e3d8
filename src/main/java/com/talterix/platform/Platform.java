/*
 * Holds the platform's paths and settings in static fields that a static initializer fills once,
 * on first use of the class. ConfigLoader supplies the home, web and application roots, config.xml
 * under the home directory is parsed into an XmlProperty, and a TaskLoader is started. The getters
 * only return these values, so any caller's first access triggers the whole load.
 */
package com.talterix.platform;

import com.talterix.platform.task.TaskLoader;
import com.talterix.platform.util.StringUtil;

import java.io.File;

/**********************************************************
 * 
 * 平台类
 * 
 **********************************************************/
public final class Platform{
    
    private static String version = "2.0.8";
    
    private static XmlProperty config;
    
    private static String Home;
    private static String WebRoot;
    private static String AppRoot; 

    //所有的配置文件都在home目录下
    static{
        
        try {
            
            //加载平台配置
            ConfigLoader loader = new ConfigLoader();
            
            Home = loader.getHome();
            WebRoot = loader.getWebRoot();
            AppRoot = loader.getAppRoot();
            
            // Home ends with a slash whenever ConfigLoader succeeds, so this yields for example
            // /srv/app/WEB-INF/home/config.xml.
            config = new XmlProperty(new File(Home + "config.xml"));
            
            TaskLoader taskLoader = new TaskLoader();
            taskLoader.start();
            
        } catch (Exception e) {
            // A failure is only printed; fields not yet assigned stay null and the class still
            // finishes loading.
            e.printStackTrace();
        }
        
    }
    
    private Platform(){}
    
    /**
     * 返回平台版本号 
     */
    public static String getVersion(){
        return version;
    }

    /**
     * 获取属性配置
     * @param key  属性键
     */
    public static String getProperty(final String key){
        
        return getProperty(key, null);
        
    }

    /**
     * 获取属性
     * @param key          属性键
     * @param defaultValue 默认值
     */
    public static String getProperty(final String key, 
        final String defaultValue)
    {
        return StringUtil.format(config.getProperty(key), defaultValue);
    }
    
    public static String getHome() {
        return Home;  
    }

    public static String getWebRoot() {
        return WebRoot;
    }

    public static String getAppRoot() {
        return AppRoot;
    }
    
    public static void main(String[] arg){
        System.out.println(Platform.getHome());
        System.out.println(Platform.getWebRoot());
        System.out.println(Platform.getAppRoot());
    }

}
