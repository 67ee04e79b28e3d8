/*
 * Parses a small XML document into a flat map from lower-cased dotted paths to trimmed leaf text,
 * then answers lookups against that map. Each constructor feeds a Reader to init, which walks the
 * root's children and hands each one to the recursive read that builds the keys. The File
 * constructor first sniffs the declared charset from the first line. Parse and read errors are
 * printed rather than thrown.
 */
package com.talterix.platform;

import com.talterix.platform.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**********************************************************
 * 配置文件读取类
 * 
 * 配置文件为简单的XML格式，节点层数不限
 * 
 * 多层节点的键格式为 node.child.child.child....，键不区分大小写
 * 
 * 使用 getProperty(key) 来获取相应的节点值
 *
 **********************************************************/
public class XmlProperty {

    /**
     * Keys leave out the root element's name: a root holding platform, which holds home with text
     * /x, stores key platform.home mapped to /x. A repeated path keeps the last leaf read.
     */
    private Map<String, String> cache;
    
    public XmlProperty(String content) {
        if(StringUtil.isEmpty(content))
            throw new IllegalArgumentException("数据不能为空！");
        init(new StringReader(content));
    }

    public XmlProperty(File file) {

        if(!file.exists()){
            throw new IllegalArgumentException("文件不存在！路径：" + file.getAbsolutePath());
        }

        try {
            
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis, "utf-8");
            BufferedReader br = new BufferedReader(isr);

            String line = br.readLine();
            
            String regex = "encoding\\s*=\\s*(\")?\\s*gbk\\s*(\")?";
            
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        
            // Only the first line is tested, so an XML declaration with encoding="GBK" on that
            // line selects gbk, and anything else reopens the file as UTF-8.
            Matcher matcher = pattern.matcher(line);
            
            String charset = matcher.find() ? "gbk" : "utf-8";
            br.close();
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            
            init(br);
            br.close();
        }
        catch (Exception e) {
            System.err.println("读取【配置文件】失败！路径：" + file.getAbsolutePath());
            e.printStackTrace(System.err);
        }
        
    }

    public XmlProperty(Reader reader) {
        init(reader);
    }

    private void init(Reader reader) {
        try {
            // The map is created before parsing, so a malformed document leaves an empty map
            // rather than null; a File that fails to open before init is reached leaves it null.
            cache = new HashMap<String, String>();
            SAXReader saxReader = new SAXReader();
            //不解析外部实体
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = saxReader.read(reader);

            Element root = document.getRootElement();

            Iterator<Element> i = root.elementIterator();
            Element element = null;

            while (i.hasNext()) {
                element = i.next();
                read(element, element.getName());
            }

        } catch (Exception e) {
            System.err.println("【配置】格式错误！");
            e.printStackTrace(System.err);
        }
    }

    private void read(Element parent, String path){
        
        // Elements with children contribute only through their descendants; their own text and
        // every attribute are ignored.
        if(parent.elements().size() > 0){  //如果还有子节点，递归读取
            Iterator<Element> i = parent.elementIterator();
            Element element = null;
            while (i.hasNext()) {
                element = i.next();
                read(element, path + "." + element.getName()); //递归
            }
        }
        else{ //没有子节点了，计入缓存区
            
            String key = path.toLowerCase();
            String value = parent.getText().trim();
            
            cache.put(key, value);
        }
        
    }
    
    /**
     * 获取属性配置
     * @param key  属性键
     */
    public String getProperty(final String key){
        
        return getProperty(key, null);
        
    }

    /**
     * 获取属性
     * @param key          属性键
     * @param defaultValue 默认值
     */
    public String getProperty(final String key, final String defaultValue) {
        
        // Lower-casing here matches the lower-cased keys stored by read, so lookups ignore case; a
        // null key throws NullPointerException.
        String value = cache.get(key.toLowerCase());
        
        return StringUtil.format(value, defaultValue);
        
    }
}
