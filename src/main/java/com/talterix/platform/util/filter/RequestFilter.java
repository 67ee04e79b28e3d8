/*
 * Turns a request away with a temporary redirect when it comes from a listed IP, carries a listed
 * user agent, or is a POST outside a daily time window. Addresses on the allow list skip every
 * check. The lists are text files under the platform home, read by reload. init calls reload after
 * reading the properties, and doFilter calls it again after every refreshCount requests that pass.
 */
package com.talterix.platform.util.filter;

import com.talterix.platform.Platform;
import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.util.CollectionUtil;
import com.talterix.platform.util.DateUtil;
import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.NumberUtil;
import com.talterix.platform.util.StringUtil;
import com.talterix.platform.util.WebUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestFilter implements Filter {

	private static String StopipFilePath = Platform.getHome() + "stopip.txt";
	private static String SaveipFilePath = Platform.getHome() + "saveip.txt";
	private static String StopuaFilePath = Platform.getHome() + "stopua.txt";

	List<String> stopipList = null;
	List<String> saveipList = null;
	String redirectUrl = null;
	/**
	 * Used as a modulus in doFilter, so it must not be 0.
	 */
	int refreshCount = 0;

	int counter = 0;// 请求计数

	boolean isFilterIP = false;// 是否过滤ip
	boolean isFilterUA = false;// 是否过滤ua
	boolean isFilterPost = false;// 是否过滤post请求

	private static Pattern pattern = null;

	/**
	 * Start and end of the window in which POSTs are allowed, in epoch milliseconds; both move
	 * forward one day once the end has passed.
	 */
	long postBeginTime = 0;
	long postCloseTime = 0;

	public void init(FilterConfig config) throws ServletException {
		refreshCount = NumberUtil.parseInt(Platform.getProperty(
				"platform.security.request.refreshCount", "500"));
		redirectUrl = Platform.getProperty(
				"platform.security.request.redirectUrl", "http://www.baidu.com/");

		String postBeginTimeString = Platform
				.getProperty("platform.security.request.post.beginTime");
		String postCloseTimeString = Platform
				.getProperty("platform.security.request.post.closeTime");
		if (!StringUtil.isEmpty(postBeginTimeString)
				&& !StringUtil.isEmpty(postCloseTimeString)) {
			Date begin = DateUtil.parseDate(postBeginTimeString);
			Date close = DateUtil.parseDate(postCloseTimeString);

			if (begin != null && close != null) {
				postBeginTime = begin.getTime();
				postCloseTime = close.getTime();
				isFilterPost = true;
			}
		}

		reload();
	}

	public void reload() {
		counter = 0;

		// 读取白名单ip
		if (FileUtil.isExist(SaveipFilePath)) {
			try {
				saveipList = FileUtil.readFileToList(SaveipFilePath);
				saveipList = CollectionUtil.deleteSame(saveipList);
			} catch (IOException e) {
				Log log = LogManager.getLog(RequestFilter.class);
				log.error("加载  saveip.txt 文件失败！", e);
			}
		}

		// 读取黑名单ip
		if (FileUtil.isExist(StopipFilePath)) {
			try {
				stopipList = FileUtil.readFileToList(StopipFilePath);
				stopipList = CollectionUtil.deleteSame(stopipList);
			} catch (IOException e) {
				Log log = LogManager.getLog(RequestFilter.class);
				log.error("加载  stopip.txt 文件失败！", e);
			}

			// When the stop-IP file is missing, this block is skipped, and isFilterIP and
			// stopipList keep their earlier values.
			isFilterIP = stopipList.size() > 0;
		}

		// 读取黑名单ua
		if (FileUtil.isExist(StopuaFilePath)) {
			List<String> uaList = null;
			try {
				uaList = FileUtil.readFileToList(StopuaFilePath);
				uaList = CollectionUtil.deleteSame(uaList);
			} catch (IOException e) {
				Log log = LogManager.getLog(RequestFilter.class);
				log.error("加载  stopua.txt 文件失败！", e);
			}

			// The user-agent lines are joined with "|", so each line acts as one alternative of a
			// single regex.
			String regex = StringUtil.join(uaList, "|", true);

			// An empty list leaves the earlier pattern and isFilterUA unchanged.
			if (StringUtil.size(regex) > 0) {
				pattern = Pattern.compile(regex.trim(), Pattern.CASE_INSENSITIVE);
				isFilterUA = true;
			}
		}
	}

	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		// With nothing to filter, the request passes without being counted, so reload is not
		// reached from this path.
		if (!isFilterIP && !isFilterUA && !isFilterPost) {
			chain.doFilter(req, res);
			return;
		}

		String ip = req.getRemoteAddr();
		// Allow-listed addresses pass before any check and are not counted.
		if (saveipList != null && saveipList.contains(ip)) {
			chain.doFilter(req, res);
			return;
		}

		// post处理
		if (isFilterPost) {
			long now = System.currentTimeMillis();
			// Once the window's end has passed, both bounds shift by one day, e.g. a 09:00-18:00
			// window on one day becomes 09:00-18:00 on the next.
			if (now > postCloseTime) {
				postBeginTime += 1000 * 60 * 60 * 24;
				postCloseTime += 1000 * 60 * 60 * 24;
			}

			// Only a POST outside the window is turned away.
			if (WebUtil.isPostMethod((HttpServletRequest) req) && (now < postBeginTime || now > postCloseTime)) {
				HttpServletResponse response = (HttpServletResponse) res;
				// Sends a 302 with a Location header and no body, and the chain is not called.
				response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
				response.setHeader("Location", redirectUrl);
				return;
			}
		}

		// 过滤IP
		if (isFilterIP) {
			if (stopipList.contains(ip)) {
				HttpServletResponse response = (HttpServletResponse) res;
				response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
				response.setHeader("Location", redirectUrl);
				return;
			}
		}

		// 过滤UserAgent
		if (isFilterUA) {
			HttpServletRequest request = (HttpServletRequest) req;
			String ua = WebUtil.getUserAgent(request);
			// A request without a user agent is not matched.
			if (ua != null && pattern.matcher(ua).find()) {
				HttpServletResponse response = (HttpServletResponse) res;
				response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
				response.setHeader("Location", redirectUrl);
				return;
			}
		}

		// 自动重新加载
		counter++;
		// Only requests that pass every check are counted; with refreshCount 500, the 500th,
		// 1000th and so on reload the lists before going on.
		if ((counter % refreshCount) == 0) {
			reload();
		}

		chain.doFilter(req, res);
	}

	public void destroy() {
	}
}
