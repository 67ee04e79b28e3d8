/*
 * Keeps the registry of addresses that CacheFilter may cache, stored in the cache unit
 * "filter-get-url". Each key is uri + "?" + the formatted query, and each value is the timeout
 * kept as a string. Every add, isExist and remove overload funnels into one form that builds the
 * key the same way, so a key written by one overload is found by the others.
 */
package com.talterix.platform.util.filter;

import com.talterix.platform.cache.Cache;
import com.talterix.platform.cache.CacheManager;
import com.talterix.platform.util.NumberUtil;
import com.talterix.platform.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

public class CacheFilterManager {

	private static Cache cache = null;

	static {
		cache = CacheManager.getCache("filter-get-url");
	}

	private CacheFilterManager() {

	}

	public static void add(HttpServletRequest request) {
		add(request, 0);
	}

	public static void add(HttpServletRequest request, int timeout) {
		add(request.getRequestURI(), request.getQueryString(), timeout);
	}

	public static void add(String url) {
		add(url, null, 0);
	}

	public static void add(String uri, int timeout) {
		add(uri, null, timeout);
	}

	public static void add(String uri, String query) {
		add(uri, query, 0);
	}

	public static void add(String uri, String query, int timeout) {
		// Adding an address again overwrites its timeout; a timeout of 0 is stored as "0".
		cache.put(uri + "?" + StringUtil.format(query), String.valueOf(timeout));
	}

	public static boolean isExist(HttpServletRequest request) {
		return isExist(request.getRequestURI(), request.getQueryString());
	}

	public static boolean isExist(String url) {
		return isExist(url, null);
	}

	public static boolean isExist(String url, String query) {
		// The query is formatted as in add and remove, so a null query gives "uri?".
		return isExistByKey(url + "?" + StringUtil.format(query));
	}

	/**
	 * True whenever any value is stored for the key, whatever its timeout.
	 */
	protected static boolean isExistByKey(String key) {
		Object value = cache.get(key);
		if (value != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 已加入的地址的缓存时间（秒），0为缓存单元的默认时间
	 */
	protected static int getTimeoutByKey(String key) {
		// Reads back the string that add stored, e.g. "300" gives 300; the 0 is the fallback
		// handed to NumberUtil.parseInt.
		return NumberUtil.parseInt((String) cache.get(key), 0);
	}

	public static void remove(String url) {
		remove(url, null);
	}

	public static void remove(String uri, String query) {
		cache.remove(uri + "?" + StringUtil.format(query));
	}

	public static void remove(HttpServletRequest request) {
		remove(request.getRequestURI(), request.getQueryString());
	}
}
