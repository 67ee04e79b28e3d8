package com.talterix.platform.util.filter;

import com.talterix.platform.cache.Cache;
import com.talterix.platform.cache.CacheManager;
import com.talterix.platform.util.StringUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CacheFilter implements Filter {

	Cache cache = null;

	public void init(FilterConfig config) throws ServletException {
		// Holds the response bodies; which URLs are cached is decided by CacheFilterManager in a
		// separate cache.
		cache = CacheManager.getCache("filter-get-cache");
	}

	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		// Must match the key format of CacheFilterManager.add, uri + "?" + formatted query.
		String key = request.getRequestURI() + "?"
				+ StringUtil.format(request.getQueryString());
		if (CacheFilterManager.isExistByKey(key)) {
			String value = (String) cache.get(key);
			if (value != null) {
				res.getWriter().write(value);
				return;
			} else {
				chain.doFilter(req, res);
				HttpServletResponse response = (HttpServletResponse) res;
				// Stores the response stream object, not text, yet line 364 casts the cached value
				// to String.
				cache.put(key, response.getOutputStream());
			}
		} else {
			chain.doFilter(req, res);
		}
	}

	public void destroy() {
	}
}
