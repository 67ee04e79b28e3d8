/*
 * Serves stored responses for addresses registered in CacheFilterManager, keyed by request URI
 * plus "?" plus the formatted query, which is the same key form the manager stores. On a hit, the
 * saved content type and text are written back and the chain is skipped. On a miss, the chain
 * writes into a BufferedResponse, whose text is then sent and cached. Unregistered addresses pass
 * straight through.
 */
package com.talterix.platform.util.filter;

import com.talterix.platform.cache.Cache;
import com.talterix.platform.cache.CacheManager;
import com.talterix.platform.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class CacheFilter implements Filter {

	/**
	 * Holds each page as a two-element array of content type, then text. It is set in init, so
	 * init must run before doFilter.
	 */
	Cache cache = null;

	public void init(FilterConfig config) throws ServletException {
		cache = CacheManager.getCache("filter-get-cache");
	}

	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		String key = request.getRequestURI() + "?"
				+ StringUtil.format(request.getQueryString());
		if (CacheFilterManager.isExistByKey(key)) {
			// A registered key may have no page stored yet; that request then takes the miss path
			// and fills the cache.
			String[] value = (String[]) cache.get(key);
			if (value != null) {
				res.setContentType(value[0]);
				res.getWriter().write(value[1]);
				return;
			} else {
				// The chain writes into a buffer; the text is then sent and cached with its content
				// type for the lifetime that CacheFilterManager.add stored (0 keeps the cache unit's
				// default).
				BufferedResponse response = new BufferedResponse((HttpServletResponse) res);
				chain.doFilter(req, response);
				String text = response.getText();
				res.getWriter().write(text);
				String[] page = new String[] { response.getContentType(), text };
				int timeout = CacheFilterManager.getTimeoutByKey(key);
				if (timeout > 0) {
					cache.put(key, page, timeout);
				} else {
					cache.put(key, page);
				}
			}
		} else {
			chain.doFilter(req, res);
		}
	}

	public void destroy() {
	}

	/**
	 * 缓存响应内容的包装类，Writer 与 OutputStream 都写入同一缓冲区
	 */
	private static class BufferedResponse extends HttpServletResponseWrapper {

		private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		private PrintWriter writer = null;

		private BufferedResponse(HttpServletResponse response) {
			super(response);
		}

		@Override
		public ServletOutputStream getOutputStream() {
			return new ServletOutputStream() {
				@Override
				public void write(int b) {
					buffer.write(b);
				}
			};
		}

		@Override
		public PrintWriter getWriter() throws IOException {
			if (writer == null) {
				// Encodes with the response's character encoding, the same one getText decodes
				// with, so characters survive the round trip.
				writer = new PrintWriter(new OutputStreamWriter(buffer, getCharacterEncoding()));
			}
			return writer;
		}

		/**
		 * Flushing first pushes text still held in the PrintWriter and its encoder into buffer;
		 * without it the end of the page would be missing.
		 */
		private String getText() throws IOException {
			if (writer != null) {
				writer.flush();
			}
			return buffer.toString(getCharacterEncoding());
		}
	}
}
