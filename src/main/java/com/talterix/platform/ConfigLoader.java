/*
 * Finds the platform home directory and the web root once, at construction, and exposes them with
 * the application root through getters. It first looks for home.xml, then config.xml, at the
 * classpath root and reads the home key from that file. Failing both, it tries a WEB-INF/home
 * folder beside WEB-INF/classes, then a home folder under the working directory, and throws if
 * neither exists. Each path it keeps uses forward slashes, and home ends with a slash.
 */
package com.talterix.platform;

import com.talterix.platform.util.FileUtil;

import java.io.File;
import java.net.URL;

/**********************************************************
 * 
 * 配置加载器
 *
 **********************************************************/
class ConfigLoader{

    private String home;
    private String webRoot;
    /**
     * Set by the field initializer before the constructor body runs, so the trailing-slash step
     * below sees it; for example a working directory of C:\app becomes C:/app/.
     */
    private String appRoot = System.getProperty("user.dir").replace("\\", "/");  //当前应用的根目录
    
    protected ConfigLoader()throws Exception{
        
        if(!appRoot.endsWith("/"))
            appRoot += "/";
        
        URL url = getClass().getResource("/home.xml"); //先在类路径根目录查找home.xml
        
        if(url == null){
            url = getClass().getResource("/config.xml"); //再查找config.xml
        }
            
        if(url != null){ 
            String path = toPath(url);
            
            //只在启动时加载一次配置
            XmlProperty config = new XmlProperty(new File(path));

            home = config.getProperty("home");
            
            if(!home.endsWith("/"))
                home += "/";
            
            // For a file at /srv/app/WEB-INF/classes/home.xml this leaves /srv/app/; both
            // replacements run because either file name may have been the one found.
            webRoot = path.replace("WEB-INF/classes/config.xml", ""); //web根目录
            webRoot = webRoot.replace("WEB-INF/classes/home.xml", ""); //web根目录
        }
        else{
            //寻找web-inf目录
            url = getClass().getResource("/");
            
            if(url != null){
                String path = toPath(url);
                
                int pos = path.indexOf("/WEB-INF/classes/");
                
                if(pos > -1){
                    path = path.replace("/WEB-INF/classes/", "/WEB-INF/home/");
                    if(FileUtil.isFolderExist(path)){
                        home = path;
                        webRoot = path.replace("WEB-INF/home/", "");
                        return;
                    }
                }
            }

            String path = appRoot + "home/";
            //默认在应用目录下寻找home目录作为主目录
            if(FileUtil.isFolderExist(path)){
                home = path;
                webRoot = appRoot;
            }
            else{
                throw new Exception("请配置正确的平台主目录！");
            }
            
        }
    }
    
    /**
     * 由URL得到本地路径，还原URL中转义的字符（如空格的 %20）
     */
    private static String toPath(URL url) throws Exception {
        String path = new File(url.toURI()).getPath().replace("\\", "/");
        return url.getPath().endsWith("/") && !path.endsWith("/") ? path + "/" : path;
    }

    protected String getWebRoot() {
        return webRoot;
    }

    protected String getAppRoot() {
        return appRoot;
    }

    protected String getHome() {
        return home;
    }

    
    
}
