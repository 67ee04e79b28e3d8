/*
 * Wraps servlet request and response access for web-tier code: typed reads of request parameters,
 * request attributes, headers, the query string and cookies, plus matching attribute and cookie
 * writers. Parameter readers fall back to a caller-given default when a value is missing or
 * rejected, and the String readers pass text through StringUtil.isSqlValid before trimming it. The
 * *WithAttribute readers combine an attribute lookup and a parameter lookup, with a flag choosing
 * which is tried first. Cookies written by setCookie have their names and values run through
 * encodeCookie and are read back by getCookie with the same encoding, while the WithoutEncode
 * variants skip that step. Shared state is limited to the CookieDomain constant, used whenever no
 * domain is passed, and the per-request "_QueryString" attribute cache.
 */
package com.talterix.platform.util;

import com.talterix.platform.Platform;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * http request的相关工具类
 */
public class WebUtil
{
	// 如果cookie domain变量未指定, 则不会使用自定义domain
	private static final String CookieDomain = Platform.getProperty("platform.security.cookie.domain");

	/**
	 * Private so the class is used only through its static methods.
	 */
	private WebUtil()
	{
	}
	
	/**
	 * Maps a site-relative path onto the web root: "/img/a.png" drops its leading slash and
	 * becomes getWebRoot() + "img/a.png". A null, empty or relative path yields "" rather than
	 * null.
	 */
	public static final String getMapPath(String vPath)
	{
		if(!StringUtil.isEmpty(vPath) && vPath.startsWith("/"))
			return Platform.getWebRoot()+vPath.substring(1);
		else
			return "";
	}

    public static final boolean isPostMethod (HttpServletRequest request){
        // Upper-casing the method name lets "post" or "Post" match as well; isGetMethod compares
        // the same way.
        return StringUtil.isSame( request.getMethod().toUpperCase(), "POST" ) ;
    }
    
    /**
     * True only for a POST whose Content-Type starts with "multipart/" in any letter case, such as
     * "multipart/form-data; boundary=..."; a request without a Content-Type header returns false.
     */
    public static final boolean isMultipartPostMethod( HttpServletRequest request){
		if(!"post".equals(request.getMethod().toLowerCase()))
			return false;
		
		String contentType = request.getContentType();
		
		if(contentType==null)
			return false;
		
		if(contentType.toLowerCase().startsWith("multipart/"))
			return true;
	    else
			return false;
	}
	
    public static final boolean isAcceptGZip( HttpServletRequest request){
		// The decision rests entirely on StringUtil.isContainWith applied to the Accept-Encoding
		// header.
		return StringUtil.isContainWith( request.getHeader("Accept-Encoding"), "gzip", true);
	}
    
    public static final boolean isGetMethod (HttpServletRequest request){
        return StringUtil.isSame( request.getMethod().toUpperCase(), "GET" ) ;
    }

    /**
     * Looks only at the raw URL query string, so fields sent in a POST body are not seen; returns
     * null when the name is absent or its value is empty.
     */
    public static final String getQueryString( HttpServletRequest request, String name) {
        return getQueryString(request, name, null) ;
    }
    
    /**
     * 解析后的query string缓存在request的"_QueryString"属性中
     */
    public static final String getQueryString( HttpServletRequest request, String name, String defaultValue){
        // The parsed map is cached on the request, so the query string is split once per request
        // and later calls for other names reuse the same map.
        @SuppressWarnings("unchecked")
    	Map<String, String> map = (Map<String, String>)request.getAttribute("_QueryString");
        if(map==null) {
            String data = request.getQueryString();
            String[] ary = StringUtil.split(data, "&", true);
            map = new HashMap<String, String>();
            for(int i=0; i<StringUtil.size(ary); i++) {
                // Each "&" piece is split on "=", and only pieces that yield at least two parts
                // are kept, so a bare name such as "flag" is dropped.
                String[] aryLine = StringUtil.split(ary[i], "=", true);
                if(aryLine.length > 1) {
                    // A name that appears twice keeps the value put last, and values are stored
                    // exactly as split, with no decoding step applied here.
                    map.put(aryLine[0], aryLine[1]);
                }
            }
            request.setAttribute("_QueryString", map);
        }
        
        String value = map.get(name);
        
        // An empty stored value is treated like an absent one and falls back to defaultValue.
        if(StringUtil.isEmpty(value))
        	return defaultValue;
        else
        	return value;
    } 

    /**
     * 获取http post or get数据
     */
    public static final String getEmpty(HttpServletRequest request, String name) {
    	// Same checks as getString but with "" as the fallback, so callers can use the result
    	// without a null test.
    	return getString(request, name, "");
    }
    
    public static final String getString(HttpServletRequest request, String name) {
        return getString(request, name, null) ;
    }
    
    /**
     * Gets its result in three steps: an empty parameter returns defaultValue; the name "content"
     * returns the value as sent; any other value is trimmed if isSqlValid accepts it and replaced
     * by defaultValue if not. A rejected value therefore looks the same as an absent one to the
     * caller. Example: " abc " that passes the check comes back as "abc".
     */
    public static final String getString(HttpServletRequest request, String name , String defaultValue){
    	String value = request.getParameter( name ) ;
		
		if( StringUtil.isEmpty(value) )
		    return defaultValue;
		
		// content参数, 不做sql校验
	    if( StringUtil.isSame("content",name) )
	    	return value;
		
		if( StringUtil.isSqlValid(value) ) 
			return value.trim() ;
		else
		    return defaultValue;
    }
    
    public static final String[] getStringValues(HttpServletRequest request, String name) {
        return getStringValues(request, name, null) ;
    }
    
    /**
     * Returns null, not an array of defaults, when the parameter is absent. Otherwise each element
     * is handled on its own and written back into the array from getParameterValues, so its length
     * equals the number of submitted values. Example: ["1", " 2 ", ""] with default "0" gives
     * ["1", "2", "0"] when both non-empty values pass isSqlValid. There is no "content" exemption
     * here.
     */
    public static final String[] getStringValues(HttpServletRequest request, String name, String defaultValue){
        String[] aryValue = request.getParameterValues(name);
        
        if(aryValue==null)
        	return null;
        
        int size = StringUtil.size(aryValue);
        
        for(int i=0; i<size; i++) {
        	String value = aryValue[i];
        	
        	if( StringUtil.isEmpty(value) )
            	aryValue[i] = defaultValue;
    		else if( StringUtil.isSqlValid(value) ) 
    			aryValue[i] = value.trim() ;
    		else
    			aryValue[i] = defaultValue;
        }
        
        return aryValue ;
    }
    
    public static final String getIntString( HttpServletRequest request, String name) {
        return getIntString(request, name, null) ;
    }
    
    /**
     * Returns the trimmed text, not a number; isInt alone decides acceptance, so there is no
     * separate empty check and no isSqlValid call.
     */
    public static final String getIntString( HttpServletRequest request, String name, String defaultValue){
        String value = request.getParameter( name ) ;
        
        if( StringUtil.isInt(value) )
            return value.trim();
        else
            return defaultValue;
    }
    
    public static final String getRawString( HttpServletRequest request, String name) {
        return getRawString(request, name, null) ;
    }
    
    /**
     * Applies neither the SQL check nor trimming; the handling of a missing or empty value is left
     * to StringUtil.format.
     */
    public static final String getRawString( HttpServletRequest request, String name , String defaultValue){
        String value = request.getParameter( name ) ;
        return StringUtil.format( value, defaultValue);
    }
    
    public static final String getSqlString( HttpServletRequest request, String name) {
        return getSqlString(request, name, null) ;
    }
    
    /**
     * Unlike getString there is no "content" exemption, and an empty name returns defaultValue
     * before the request is read.
     */
    public static final String getSqlString( HttpServletRequest request, String name , String defaultValue){
    	if(StringUtil.isEmpty(name))
    		return defaultValue;
    	
        String value = request.getParameter( name ) ;
        
        if(StringUtil.isEmpty(value))
        	return defaultValue;
        
        if( StringUtil.isSqlValid(value) ) 
            return value.trim() ;
        else
            return defaultValue;
    }

    public static final String getStringAttribute( HttpServletRequest request, String name) {
        return getStringAttribute(request, name, null) ;
    }
    
    public static final String getStringAttribute( HttpServletRequest request, String name, String defaultValue){
        // The cast means the attribute must hold a String or null; any other stored type throws
        // ClassCastException here.
        String value = (String)request.getAttribute( name ) ;
        if(value==null)
        	return defaultValue;
        else
        	return StringUtil.format( value, defaultValue) ;
    }
    
    /**
     * 设置 String attribute
     */
    public static final void setStringAttribute( HttpServletRequest request, String name, String value){
    	request.setAttribute(name, value);
    }
    
    public static final String[] getStringAttributes( HttpServletRequest request, String name) {
        return getStringAttributes(request, name, null) ;
    }
    
    public static final String[] getStringAttributes( HttpServletRequest request, String name, String[] defaultValue){
        // The stored array is returned by reference, so changes the caller makes to it are seen by
        // later readers of the same attribute.
        String[] aryValue = (String[])request.getAttribute( name );
        if(aryValue == null) {
        	aryValue = defaultValue;
        }
        return aryValue;
    }
    
    /**
     * 设置 String[] attribute
     */
    public static final void setStringAttributes( HttpServletRequest request, String name, String[] aryValue){
    	request.setAttribute(name, aryValue);
    }
    
    public static final String getStringWithAttribute( HttpServletRequest request, String name) {
    	return getStringWithAttribute(request, name, true, null) ;
    }
    
    /**
     * 
     * @param isAttributePriorHttp
     * 		true for attribute prior to http get/post
     * 		false for http get/post prior to attribute 
     */
    public static final String getStringWithAttribute( HttpServletRequest request, String name, boolean isAttributePriorHttp) {
    	return getStringWithAttribute(request, name, isAttributePriorHttp, null) ;
    }
    
    /**
     * 
     * @param isAttributePriorHttp
     * 		true for attribute prior to http get/post
     * 		false for http get/post prior to attribute 
     */
    public static final String getStringWithAttribute( HttpServletRequest request, String name, boolean isAttributePriorHttp, String defaultValue ) {
    	// Attribute first: a non-empty attribute wins, otherwise the parameter is read through
    	// getString with its SQL check and "content" exemption. Parameter first: getString is
    	// called with a null default, so an empty or rejected parameter falls through to the
    	// attribute and then to defaultValue. Example: attribute "a" and parameter "b" give "a"
    	// when the flag is true and "b" when it is false.
    	if(isAttributePriorHttp) {
    		String value = getStringAttribute( request, name, null) ;
		
    		if(!StringUtil.isEmpty(value))
    			return value;
    		else
    			return getString( request, name, defaultValue);
    	}
    	else {
    		String value = getString( request, name, null) ;
    		
    		if(!StringUtil.isEmpty(value))
    			return value;
    		else
    			return getStringAttribute( request, name, defaultValue);
    	}
    }
    
    public static final String getIntStringWithAttribute( HttpServletRequest request, String name) {
    	return getIntStringWithAttribute(request, name, true, null) ;
    }
    
    /**
     * 
     * @param isAttributePriorHttp
     * 		true for attribute prior to http get/post
     * 		false for http get/post prior to attribute 
     */
    public static final String getIntStringWithAttribute( HttpServletRequest request, String name, boolean isAttributePriorHttp) {
    	return getIntStringWithAttribute(request, name, isAttributePriorHttp, null) ;
    }
    
    /**
     * 
     * @param isAttributePriorHttp
     * 		true for attribute prior to http get/post
     * 		false for http get/post prior to attribute 
     */
    public static final String getIntStringWithAttribute( HttpServletRequest request, String name, boolean isAttributePriorHttp, String defaultValue ) {
    	if(isAttributePriorHttp) {
    		// The attribute is read as a String, so this branch only works with a String
    		// attribute; a value that isInt rejects falls through to the parameter.
    		String value = getStringAttribute( request, name, null) ;
    		
    		if(StringUtil.isInt(value))
    			return value;
    		
    		return getIntString(request, name, defaultValue);
    	}
    	else {
    		// Parameter first: getIntString with a null default, then a String attribute accepted
    		// by isInt, then defaultValue; each step returns text, never a parsed number.
    		String value = getIntString( request, name, null) ;
    		
    		if(!StringUtil.isEmpty(value))
    			return value;
    		else {
        		value = getStringAttribute( request, name, null) ;
        		
        		if(StringUtil.isInt(value))
        			return value;
        		else
        			return defaultValue;
    		}
    	}
    }

    public static final int getInt( HttpServletRequest request, String name) {
        return getInt(request, name, 0) ;
    }
    
    /**
     * Parsing and the fallback are left to NumberUtil.parseInt; the short overload passes 0, so it
     * cannot tell an absent parameter from a submitted "0".
     */
    public static final int getInt( HttpServletRequest request, String name , int defaultValue){
        String value = request.getParameter( name ) ;
        
        return NumberUtil.parseInt( value, defaultValue) ;
    }
    
    public static final int[] getIntValues(HttpServletRequest request, String name) {
        return getIntValues(request, name, 0);
    }
    
    /**
     * Returns null when the parameter is absent; otherwise each submitted string goes through
     * NumberUtil.parseInt with the same defaultValue, giving one int per value in the same order.
     * None of the numeric readers call isSqlValid.
     */
    public static final int[] getIntValues(HttpServletRequest request, String name, int defaultValue){
        String[] aryString = request.getParameterValues(name);
        
        if(aryString==null)
        	return null;
        
        int size = StringUtil.size(aryString);
        int[] aryInt = new int[size];
        
        for(int i=0; i<size; i++) {
        	aryInt[i] = NumberUtil.parseInt(aryString[i], defaultValue);
        }
        
        return aryInt;
    }
    
    public static final Integer getInteger( HttpServletRequest request, String name) {
        return getInteger(request, name, null) ;
    }
    
    /**
     * Returning Integer lets the short overload use null as the default, so an absent parameter
     * stays distinguishable from zero.
     */
    public static final Integer getInteger( HttpServletRequest request, String name , Integer defaultValue){
        String value = request.getParameter( name ) ;
        
        return NumberUtil.parseInteger( value, defaultValue) ;
    }
    
    public static final Integer[] getIntegerValues(HttpServletRequest request, String name) {
        return getIntegerValues(request, name, null);
    }
    
    public static final Integer[] getIntegerValues(HttpServletRequest request, String name, Integer defaultValue){
        String[] aryString = request.getParameterValues(name);
        
        if(aryString==null)
        	return null;
        
        int size = StringUtil.size(aryString);
        Integer[] aryInteger = new Integer[size];
        
        for(int i=0; i<size; i++) {
        	aryInteger[i] = NumberUtil.parseInteger(aryString[i], defaultValue);
        }
        
        return aryInteger;
    }
    
    public static final int getIntAttribute( HttpServletRequest request, String name) {
        return getIntAttribute(request, name, 0) ;
    }
    
    public static final int getIntAttribute( HttpServletRequest request, String name , int defaultValue){
        // The attribute must be an Integer or null; null becomes defaultValue before the unboxing
        // return.
        Integer value = (Integer)request.getAttribute( name ) ;
        if(value==null)
        	value = defaultValue;
        return value ;
    }
    
    /**
     * 设置 int attribute
     */
    public static final void setIntAttribute( HttpServletRequest request, String name, int value){
    	// The int is autoboxed to Integer, which is the type getIntAttribute and
    	// getIntWithAttribute cast back to.
    	request.setAttribute(name, value);
    }
    
    public static final int[] getIntAttributes( HttpServletRequest request, String name) {
        return getIntAttributes(request, name, null) ;
    }
    
    public static final int[] getIntAttributes( HttpServletRequest request, String name, int[] defaultValue){
        // The attribute must be an int[]; an Integer[] stored under the same name throws
        // ClassCastException here.
        int[] aryValue = (int[])request.getAttribute( name );
        if(aryValue == null) {
        	aryValue = defaultValue;
        }
        return aryValue;
    }
    
    /**
     * 设置 int[] attribute
     */
    public static final void setIntAttributes( HttpServletRequest request, String name, int[] aryValue){
    	request.setAttribute(name, aryValue);
    }
    
    public static final int getIntWithAttribute( HttpServletRequest request, String name) {
    	return getIntWithAttribute( request, name, true, 0);
    }
    
    /**
     * 
     * @param isAttributePriorHttp
     * 		true for attribute prior to http get/post
     * 		false for http get/post prior to attribute 
     */
    public static final int getIntWithAttribute( HttpServletRequest request, String name, boolean isAttributePriorHttp) {
    	return getIntWithAttribute( request, name, isAttributePriorHttp, 0);
    }
    
    /**
     * 
     * @param isAttributePriorHttp
     * 		true for attribute prior to http get/post
     * 		false for http get/post prior to attribute 
     */
    public static final int getIntWithAttribute( HttpServletRequest request, String name, boolean isAttributePriorHttp, int defaultValue) {
    	// Attribute first: a non-null Integer attribute wins, otherwise getInt parses the
    	// parameter with defaultValue. Parameter first: getString applies the SQL check and trims,
    	// isInt then gates parseInt, and anything else falls back to getIntAttribute. Example:
    	// parameter " 12 " is trimmed to "12" and returned as 12.
    	if(isAttributePriorHttp) {
    		Integer value = (Integer)request.getAttribute( name ) ;
		
    		if(value!=null)
    			return value;
    		else
    			return getInt( request, name, defaultValue);
    	}
    	else {
    		String value = getString( request, name, null) ;
    		
    		if(StringUtil.isInt(value))
    			return NumberUtil.parseInt(value);
    		else
    			return getIntAttribute( request, name, defaultValue);
    	}
    }
    
    public static final Date getDate( HttpServletRequest request, String name) {
        return getDate(request, name, null) ;
    }
    
    public static final Date getDate( HttpServletRequest request, String name , Date defaultValue){
        // The accepted date formats and the fallback are decided entirely by DateUtil.parseDate.
        String value = request.getParameter( name ) ;
        
        return DateUtil.parseDate( value, defaultValue) ;
    }
    
    public static final Date[] getDateValues(HttpServletRequest request, String name) {
        return getDateValues(request, name, null);
    }
    
    /**
     * Returns null when the parameter is absent; otherwise one Date per submitted value, each
     * parsed with the same defaultValue.
     */
    public static final Date[] getDateValues(HttpServletRequest request, String name, Date defaultValue){
        String[] aryString = request.getParameterValues(name);
        
        if(aryString==null)
        	return null;
        
        int size = StringUtil.size(aryString);
        Date[] aryDate = new Date[size];
        
        for(int i=0; i<size; i++) {
        	aryDate[i] = DateUtil.parseDate(aryString[i], defaultValue);
        }
        
        return aryDate;
    }
    
    public static final Date getDateAttribute( HttpServletRequest request, String name) {
        return getDateAttribute(request, name, null) ;
    }
    
    public static final Date getDateAttribute( HttpServletRequest request, String name , Date defaultValue){
        // The attribute must be a Date or null; other stored types throw ClassCastException.
        Date date = (Date)request.getAttribute( name ) ;
        if(date==null)
        	return defaultValue;
        else
        	return date ;
    }
    
    /**
     * 设置 Date attribute
     */
    public static final void setDateAttribute( HttpServletRequest request, String name, Date value){
    	request.setAttribute(name, value);
    }
    
    public static final Date[] getDateAttributes( HttpServletRequest request, String name) {
        return getDateAttributes(request, name, null) ;
    }
    
    public static final Date[] getDateAttributes( HttpServletRequest request, String name, Date[] defaultValue){
        Date[] aryValue = (Date[])request.getAttribute( name );
        if(aryValue==null)
	    	return defaultValue;
        else
	        return aryValue;
    }
    
    /**
     * 设置 Date[] attribute
     */
    public static final void setDateAttributes( HttpServletRequest request, String name, Date[] value){
    	request.setAttribute(name, value);
    }
    
    public static final Date getDateWithAttribute( HttpServletRequest request, String name) {
    	return getDateWithAttribute( request, name, true, null);
    }
    
    /**
     * 
     * @param isAttributePriorHttp
     * 		true for attribute prior to http get/post
     * 		false for http get/post prior to attribute 
     */
    public static final Date getDateWithAttribute( HttpServletRequest request, String name, boolean isAttributePriorHttp) {
    	return getDateWithAttribute( request, name, isAttributePriorHttp, null);
    }
    
    public static final Date getDateWithAttribute( HttpServletRequest request, String name, boolean isAttributePriorHttp, Date defaultValue) {
    	// Both branches choose by null: in parameter-first mode getDate is called with a null
    	// default, so an absent parameter, or one that DateUtil.parseDate returns null for, falls
    	// through to the attribute.
    	if(isAttributePriorHttp) {
    		Date value = getDateAttribute( request, name, null) ;
    		
    		if(value!=null)
	    		return value;
    		else
    			return getDate( request, name, defaultValue);
    	}
    	else {
    		Date value = getDate( request, name, null) ;
    		
    		if(value!=null)
    			return value;
    		else
    			return getDateAttribute( request, name, defaultValue);
    	}
    }

    public static final Boolean getBoolean( HttpServletRequest request, String name) {
        return getBoolean(request, name, null) ;
    }
    
    public static final Boolean getBoolean( HttpServletRequest request, String name , Boolean defaultValue){
        String value = request.getParameter( name ) ;
        
        // Which strings count as true or false is decided by NumberUtil.parseBoolean.
        return NumberUtil.parseBoolean( value, defaultValue) ;
    }
    
    public static final Boolean[] getBooleanValues(HttpServletRequest request, String name) {
        return getBooleanValues(request, name, null);
    }
    
    public static final Boolean[] getBooleanValues(HttpServletRequest request, String name, Boolean defaultValue){
        String[] aryString = request.getParameterValues(name);
        
        if(aryString==null)
        	return null;
        
        int size = StringUtil.size(aryString);
        Boolean[] aryBoolean = new Boolean[size];
        
        for(int i=0; i<size; i++) {
        	aryBoolean[i] = NumberUtil.parseBoolean(aryString[i], defaultValue);
        }
        
        return aryBoolean;
    }
    
    public static final Boolean getBooleanAttribute( HttpServletRequest request, String name) {
        return getBooleanAttribute(request, name, null) ;
    }
    
    public static final Boolean getBooleanAttribute( HttpServletRequest request, String name , Boolean defaultValue){
        Boolean value = (Boolean)request.getAttribute( name ) ;
        if(value==null)
        	value = defaultValue;
        return value ;
    }
    
    /**
     * 设置 Boolean attribute
     */
    public static final void setBooleanAttribute( HttpServletRequest request, String name, Boolean value){
    	// value must not be null, because booleanValue() is called on it; the primitive is
    	// autoboxed back to Boolean for getBooleanAttribute.
    	request.setAttribute(name, value.booleanValue());
    }
    
    public static final Boolean[] getBooleanAttributes( HttpServletRequest request, String name) {
        return getBooleanAttributes(request, name, null) ;
    }
    
    public static final Boolean[] getBooleanAttributes( HttpServletRequest request, String name, Boolean[] defaultValue){
        // The attribute must be a Boolean[]; a boolean[] stored under the same name throws
        // ClassCastException.
        Boolean[] aryValue = (Boolean[])request.getAttribute( name );
        if(aryValue == null) {
        	aryValue = defaultValue;
        }
        return aryValue;
    }
    
    /**
     * 设置 Boolean[] attribute
     */
    public static final void setBooleanAttributes( HttpServletRequest request, String name, Boolean[] value){
    	request.setAttribute(name, value);
    }
    
    /**
     * 接收boolean值时, 优先取attribute中的值, 如果attribute中没有, 再取请求中的值
     * 默认取false
     */
    public static final Boolean getBooleanWithAttribute( HttpServletRequest request, String name) {
    	return getBooleanWithAttribute( request, name, true, false);
    }
    
    /**
     * 
     * @param isAttributePriorHttp
     * 		true for attribute prior to http get/post
     * 		false for http get/post prior to attribute 
     */
    public static final Boolean getBooleanWithAttribute( HttpServletRequest request, String name, boolean isAttributePriorHttp) {
    	return getBooleanWithAttribute( request, name, isAttributePriorHttp, false);
    }
    
    /**
     * 
     * @param isAttributePriorHttp
     * 		true for attribute prior to http get/post
     * 		false for http get/post prior to attribute 
     */
    public static final Boolean getBooleanWithAttribute( HttpServletRequest request, String name, boolean isAttributePriorHttp, Boolean defaultValue) {
    	// Attribute first: a non-null Boolean attribute wins, otherwise getBoolean parses the
    	// parameter with defaultValue. Parameter first: any non-empty parameter is returned from
    	// the one-argument parseBoolean without a default, and the attribute is read only when the
    	// parameter is absent or empty.
    	if(isAttributePriorHttp) {
    		Boolean value = (Boolean)request.getAttribute( name ) ;
		
    		if(value!=null)
    			return value;
    		else
    			return getBoolean( request, name, defaultValue);
    	}
    	else {
    		String value = request.getParameter( name ) ;
    		
    		if(!StringUtil.isEmpty(value))
    			return NumberUtil.parseBoolean( value );
    		else
    			return getBooleanAttribute( request, name, defaultValue);
    	}
    }
    
    public static final List getListAttribute( HttpServletRequest request, String name) {
    	return getListAttribute( request, name, null);
    }
    
    public static final List getListAttribute( HttpServletRequest request, String name, List defaultValue) {
    	// Raw List cast; the element type is not checked here, so callers cast elements
    	// themselves.
    	List list = (List) request.getAttribute(name);
		if(list == null)
			list = defaultValue;
		return list;
    }
    
    public static final void setListAttribute( HttpServletRequest request, String name, List list){
    	request.setAttribute(name, list);
    }

    public static final Map getMapAttribute( HttpServletRequest request, String name) {
    	return getMapAttribute( request, name, null);
    }
    
    public static final Map getMapAttribute( HttpServletRequest request, String name, Map defaultValue) {
    	Map map = (Map) request.getAttribute(name);
		if(map == null)
			map = defaultValue;
		return map;
    }
    
    public static final void setMapAttribute( HttpServletRequest request, String name, Map map){
    	request.setAttribute(name, map);
    }
    
    public static final Object getAttribute( HttpServletRequest request, String name) {
    	return getAttribute( request, name, null);
    }
    
    public static final Object getAttribute( HttpServletRequest request, String name, Object defaultValue) {
    	// The attribute object and the default both go through StringUtil.format, which decides
    	// the fallback.
    	return StringUtil.format( request.getAttribute(name), defaultValue);
    }
    
    public static final void setAttribute( HttpServletRequest request, String name, Object value){
    	request.setAttribute(name, value);
    }
    
    /**
     * 获取页面请求header
     * <br>
     * 判空
     */
    public static final String getHeader(HttpServletRequest request, String name) {
        // An empty header name returns null without touching the request; a header the client did
        // not send also comes back as null.
        if(StringUtil.isEmpty(name))
        	return null;
        
        return request.getHeader(name);
    }
    
    /**
     * 获取页面来源
     * <br>
     * 判空
     */
    public static final String getReferer(HttpServletRequest request) {
        return getHeader(request, "Referer");
    }
    
    /**
     * 获取页面User-Agent
     * <br>
     * 判空
     */
    public static final String getUserAgent(HttpServletRequest request) {
        return getHeader(request, "User-Agent");
    }
    
    /**
     * 获取页面host
     * <br>
     * 判空
     */
    public static final String getHost(HttpServletRequest request) {
        return getHeader(request, "Host");
    }
    
    /**
     * 获取页面ip
     */
    public static final String getRequestIP(HttpServletRequest request) {
        // Tries x-forwarded-for, then Proxy-Client-IP, then the socket address from getRemoteAddr;
        // a header that is empty or equals "unknown" in any letter case is skipped. The chosen
        // header value is returned unchanged, so a forwarded list such as "a, b" comes back whole.
        String ip = request.getHeader("x-forwarded-for");
        if(StringUtil.isEmpty(ip)||"unknown".equalsIgnoreCase(ip))
        	ip = request.getHeader("Proxy-Client-IP");
        if(StringUtil.isEmpty(ip)||"unknown".equalsIgnoreCase(ip))
        	ip = request.getRemoteAddr();
        return ip;
    }
    
    public static final String getRequestURL(HttpServletRequest request) {
    	return request.getRequestURL().toString();
    }
    
    public static final String getRequestURI(HttpServletRequest request) {
    	return request.getRequestURI();
    }
    
    public static final String getRequestSiteURL(HttpServletRequest request) {
    	// Builds the full request URL first and lets StringUtil.abstractSiteURL derive the site
    	// part from it.
    	return StringUtil.abstractSiteURL(request.getRequestURL().toString());
    }
    
    /**
     * 此方法调用封装
     * 取值经过了解码
     */
    public static final String getCookie( HttpServletRequest request, String name) {
        return getCookie( request, name, null);
    }
    
    /**
     * 此方法调用封装
     * 取值经过了解码
     */
    public static final String getCookie( HttpServletRequest request, String name, String defaultValue){
        // Cookies written by setCookie carry encoded names, so the lookup compares
        // encodeCookie(name) against each stored name and decodes only the value. The first match
        // wins. Example: after setCookie(response, "uid", "42"), getCookie(request, "uid") finds
        // the encoded name and returns "42".
        if(StringUtil.isEmpty(name))
            return defaultValue;
        
        String value = null;
        Cookie[] c = request.getCookies();
		for(int i=0; i<StringUtil.size(c); i++){
		    if(StringUtil.isSame( encodeCookie(name), c[i].getName())){
		    	value = decodeCookie(c[i].getValue());
		    	break;
		    }
		}
        return StringUtil.format( value, defaultValue) ;
    }
    
    /**
     * 取值经过了解码
     */
    public static final Cookie[] getAllCookie( HttpServletRequest request){
		// Builds new Cookie objects with decoded names and values; only name and value are carried
		// over, so domain, path and max age are not set on the copies.
		Cookie[] aryOld = request.getCookies();
		int size = StringUtil.size(aryOld);
		Cookie[] aryNew = new Cookie[size];
        for(int i=0; i<size; i++){
	    	aryNew[i] = new Cookie(decodeCookie(aryOld[i].getName()), decodeCookie(aryOld[i].getValue()));
        }
        return aryNew ;
    }
    
    /**
     * 未经过编码解码
     */
    public static final String getCookieWithoutEncode( HttpServletRequest request, String name) {
        return getCookieWithoutEncode( request, name, null);
    }
    
    /**
     * 未经过编码解码
     */
    public static final String getCookieWithoutEncode( HttpServletRequest request, String name, String defaultValue){
        // Compares and returns names and values exactly as the browser sent them; this pairs with
        // setCookieWithoutEncode.
        if(StringUtil.isEmpty(name))
            return defaultValue;
        
        String value = null;
        Cookie[] c = request.getCookies();
		for(int i=0; i<StringUtil.size(c); i++){
		    if(StringUtil.isSame( name, c[i].getName())){
		    	value = c[i].getValue();
		    	break;
		    }
		}
        return StringUtil.format( value, defaultValue) ;
    }
    
    /**
     * 此方法调用封装
     */
    public static final void setCookie(HttpServletResponse response, String name, String value){
		setCookie( response, name, value, 0);
    }
    
    /**
     * 此方法调用封装
     */
    public static final void setCookie(HttpServletResponse response, String name, String value, int seconds){
    	// Uses the domain from the platform.security.cookie.domain property; when it is empty no
    	// domain is set on the cookie.
    	setCookie( response, name, value, seconds, CookieDomain);
    }
    
    public static final void setCookie(HttpServletResponse response, String name, String value, String domain){
		setCookie( response, name, value, 0, domain);
    }
    
    /**
     * 此方法调用封装
     */
    public static final void setCookie(HttpServletResponse response, String name, String value, int seconds, String domain){
    	// An empty name is ignored. Both name and value are encoded, a non-empty domain gets a
    	// leading dot so subdomains share the cookie (for example "example.com" becomes
    	// ".example.com"), and the path is fixed at "/". A positive seconds sets max age; zero or
    	// less leaves the servlet default, which makes it a browser-session cookie.
    	if(StringUtil.isEmpty(name))
    		return;
    	
	    Cookie c = new Cookie(encodeCookie(name), encodeCookie(value));
	    if(!StringUtil.isEmpty(domain))
	        c.setDomain( "."+domain);
	    c.setPath("/");
        if(seconds>0)
            c.setMaxAge(seconds);
	    response.addCookie(c);
    }
    
    /**
     * 未经过解码编码
     */
    public static final void setCookieWithoutEncode(HttpServletResponse response, String name, String value){
    	setCookieWithoutEncode( response, name, value, 0);
    }
    
    /**
     * 未经过解码编码
     */
    public static final void setCookieWithoutEncode(HttpServletResponse response, String name, String value, int seconds){
    	setCookieWithoutEncode( response, name, value, seconds, CookieDomain);
    }
    
    /**
     * 未经过解码编码
     */
    public static final void setCookieWithoutEncode(HttpServletResponse response, String name, String value, String domain){
    	setCookieWithoutEncode( response, name, value, 0, domain);
    }
    
    /**
     * 未经过解码编码
     */
    public static final void setCookieWithoutEncode(HttpServletResponse response, String name, String value, int seconds, String domain){
    	if(StringUtil.isEmpty(name))
    		return;
    	
	    // The name goes to the Cookie constructor unencoded, so it must already be a valid cookie
	    // name or the constructor rejects it.
	    Cookie c = new Cookie(name, value);
	    if(!StringUtil.isEmpty(domain))
	        c.setDomain( "."+domain);
	    c.setPath("/");
        if(seconds>0)
            c.setMaxAge(seconds);
	    response.addCookie(c);
    }
    
    /**
     * 清除指定域下的变量
     */
    public static final void clearCookie(HttpServletResponse response, String name){
    	clearCookie( response ,name , CookieDomain);
    }
    
    /**
     * 清除指定域下的变量
     * 在第一次设置自定义domain后, 后续操作都需要指定domain
     */
    public static final void clearCookie(HttpServletResponse response, String name, String domain){
	    // The name is encoded so it matches cookies written by setCookie. A null value with max
	    // age 0 asks the browser to delete the cookie, which only happens when the domain and path
	    // match those used when it was set; hence the same dotted-domain and "/" rules as
	    // setCookie.
	    Cookie c = new Cookie(encodeCookie(name),null);
        if(!StringUtil.isEmpty(domain))
            c.setDomain( "."+domain);	    
	    c.setPath("/");
	    c.setMaxAge(0);
	    response.addCookie(c);
    }
    
    /**
     * 清除所有cookie
     * <br>
     * 如果需要更改domain,必须在职第一次操作
     * <br>
     * 清除动作已经包括所有cookie, 按道理不需要再次指定domain
     */
    public static final void clearAllCookie(HttpServletRequest request,HttpServletResponse response ){
    	clearAllCookie( request, response, CookieDomain);
    }
    
    /**
     * 清除所有cookie
     * 在第一次设置自定义domain后, 后续操作都需要指定domain
     */
    public static final void clearAllCookie(HttpServletRequest request,HttpServletResponse response , String domain){
    	// Reuses the Cookie objects from the request, which carry only names and values, and sets
    	// domain, path, max age 0 and a null value on each before sending it back. Names are sent
    	// back exactly as received, so encoded and raw cookies are both cleared, but only those
    	// the browser sent with this request.
    	Cookie[] c = request.getCookies();
		for(int i=0; i<StringUtil.size(c); i++ ){
            if(!StringUtil.isEmpty(domain))
                c[i].setDomain( "."+domain);		    
	        c[i].setPath("/");
	        c[i].setMaxAge(0);
	        c[i].setValue(null);
	        response.addCookie(c[i]);
		}
    }
    
    /**
     * SecurityUtil.encode runs first and URL encoding second; decodeCookie undoes the two steps in
     * reverse order. Changing either method requires the matching change in the other, or
     * getCookie will no longer find or read cookies already stored in browsers.
     */
    public static final String encodeCookie(String input){
    	return StringUtil.encodeUrl(SecurityUtil.encode(input));
    }
    
    /**
     * @see StringUtil#decodeUrl(String)
     */
    public static final String decodeCookie(String input){
    	return SecurityUtil.decode(StringUtil.decodeUrl(input));
    }
    
    public static void main(String[] args) throws Exception {    
		String s = SecurityUtil.base64encode("/");
		
    	s = StringUtil.encodeUrl("1 1");
    	System.out.println(s);
    	System.out.println(StringUtil.decodeUrl(s));
     	System.out.println("--");
 	}
    
}
