package com.talterix.platform.net.http;

import com.talterix.platform.Platform;
import com.talterix.platform.util.NumberUtil;
import com.talterix.platform.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * 名称：HTTP请求对象。<br>
 * 功能：基于Apache Commons HttpClient组件实现HTTP请求。<br>
 */
public class HttpRequest {

	/* 最大连接超时时间（建立TCP连接的超时时间，单位：毫秒）*/
	private static final int MaxConnectionTimeout = NumberUtil.parseInt(Platform.getProperty("platform.system.http.maxConnectionTimeout"), 3000);
	/* 最大读数据超时时间（从已经建立的TCP连接中读取数据的超时时间，单位：毫秒）*/
	private static final int MaxReadDataTimeout = NumberUtil.parseInt(Platform.getProperty("platform.system.http.maxReadDataTimeout"), 3000);
	/* 最大重试次数 */
	private static final int MaxRetryCount = NumberUtil.parseInt(Platform.getProperty("platform.system.http.maxRetryCount"), 3);
	/* 默认字符编码 */
	private static final String DefaultCharset = Platform.getProperty("platform.system.http.charset", "gbk");

	private String url = null;
	private Method method = null;
	private String charset = null;
	private Map<String, String> parameter = null;

	private List file = null;

	private Map<String, String> cookie = null;
	private List<Header> header = null;

	/**
	 * Each request starts from the configured defaults and may change them later through the
	 * setters.
	 */
	private int connectionTimeout = MaxConnectionTimeout;
	private int readDataTimeout = MaxReadDataTimeout;
	private boolean followRedirect = true;

	private boolean authentication = false;
	private boolean receiveContent = true;

	private int retryCount = MaxRetryCount;

	private AuthScope scope = null;
	private UsernamePasswordCredentials credentials = null;

	private StringRequestEntity body = null;

	private String proxyHost = null;
	private int proxyPort = -1;

	/** 静态工厂类型 */

	/**
	 * @param url
	 *            请求 URL 地址
	 * @return Http请求实例
	 */
	public static HttpRequest getInstance(String url) {
		return new HttpRequest(url);
	}

	/**
	 * @param url
	 *            请求 URL 地址
	 * @param method
	 *            请求方法 get post trace put delete option head
	 * @return Http请求实例
	 */
	public static HttpRequest getInstance(String url, Method method) {
		return new HttpRequest(url, method);
	}

	/**
	 * @param url
	 *            请求 URL 地址
	 * @param charset
	 *            请求字符编码
	 * @return Http请求实例
	 */
	public static HttpRequest getInstance(String url, String charset) {
		return new HttpRequest(url, Method.Get, charset);
	}

	/**
	 * @param url
	 *            请求 URL 地址
	 * @param method
	 *            请求方法 get post trace put delete option head
	 * @param charset
	 *            请求字符编码
	 * @return Http请求实例
	 */
	public static HttpRequest getInstance(String url, Method method, String charset) {
		return new HttpRequest(url, method, charset);
	}

	/** 构造方法 */

	/**
	 * @param url
	 *            请求 URL 地址
	 */
	public HttpRequest(String url) {
		this(url, Method.Get, StringUtil.FileEncoding);
	}

	/**
	 * @param url
	 *            请求 URL 地址
	 * @param method
	 *            请求方法 get post trace put delete option head
	 */
	public HttpRequest(String url, Method method) {
		this(url, method, StringUtil.FileEncoding);
	}

	/**
	 * @param url
	 *            请求 URL 地址
	 * @param method
	 *            请求方法 get post trace put delete option head
	 */
	public HttpRequest(String url, String method) {
		this(url, Method.parse(method), StringUtil.FileEncoding);
	}

	/**
	 * @param url
	 *            请求 URL 地址
	 * @param method
	 *            请求方法 get post trace put delete option head
	 * @param charset
	 *            请求字符编码
	 */
	public HttpRequest(String url, String method, String charset) {
		this(url, Method.parse(method), charset);
	}

	/**
	 * @param url
	 *            请求 URL 地址
	 * @param method
	 *            请求方法 get post trace put delete option head
	 * @param charset
	 *            请求字符编码
	 */
	public HttpRequest(String url, Method method, String charset) {
		if (StringUtil.isEmpty(url)) {
			throw new IllegalArgumentException("URL 地址不能为空！");
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			this.url = "http://" + url;
		} else {
			this.url = url;
		}
		this.method = method;
		// An empty charset falls back to the configured default, which itself falls back to "gbk"
		// when the property is unset.
		this.charset = StringUtil.format(charset, DefaultCharset);

		parseQuery();

		// These defaults are added after the query is parsed and go into the same header list as
		// later calls, so callers adding "User-Agent" or "charset" again send both values rather
		// than replacing them.
		addHeader("charset", this.charset);
		addHeader("Accept-Encoding", "gzip");
		setUserAgent("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; .NET CLR 2.0.50727; LqwRobot)");
	}

	/**
	 * @param url
	 *            请求 URL 地址
	 * @return Http 请求对象
	 */
	public HttpRequest setUrl(String url) {
		return setUrl(url, null, null);
	}

	/**
	 * @param url
	 *            请求 URL 地址
	 * @param method
	 *            请求方法 get post trace put delete option head
	 * @return Http 请求对象
	 */
	public HttpRequest setUrl(String url, Method method) {
		return setUrl(url, method, null);
	}

	/**
	 * @param url
	 *            请求 URL 地址
	 * @param method
	 *            请求方法 get post trace put delete option head
	 * @param charset
	 *            请求字符编码
	 * @return Http 请求对象
	 */
	public HttpRequest setUrl(String url, Method method, String charset) {
		if (StringUtil.isEmpty(url)) {
			throw new IllegalArgumentException("URL 地址不能为空！");
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			this.url = "http://" + url;
		} else {
			this.url = url;
		}
		// A null method or charset keeps the current value, which lets the shorter setUrl
		// overloads change only the URL.
		if (!StringUtil.isEmpty(method)) {
			this.method = method;
		}
		if (!StringUtil.isEmpty(charset)) {
			this.charset = charset;
			// Each charset change appends another "charset" header; earlier ones stay in the list.
			addHeader("charset", this.charset);
		}
		// Old parameters are cleared before the new query is parsed, so setUrl replaces the
		// request's parameters rather than merging them; parameters added before this call are
		// lost.
		clearParameter();

		parseQuery();
		return this;
	}

	/**
	 * 内部方法：把 URL 中 "?" 之后、"#" 之前的参数加入请求参数，并去掉 URL 的参数与锚点部分
	 */
	private void parseQuery() {
		int beginIndex = this.url.indexOf("?");
		int closeIndex = this.url.indexOf("#");
		if (beginIndex > -1 && (closeIndex == -1 || beginIndex < closeIndex)) {
			String data = null;
			if (closeIndex == -1) {
				data = this.url.substring(beginIndex + 1);
			} else {
				data = this.url.substring(beginIndex + 1, closeIndex);
			}
			String[] ary = StringUtil.split(data, "&");
			for (int i = 0; i < StringUtil.size(ary); i++) {
				String[] aryLine = StringUtil.split(ary[i], "=");
				// A pair with no "=" such as "?flag" has no value and, like pairs with empty values,
				// is not stored, because addParameter drops them. The value is decoded once here, as
				// getParameter encodes it again.
				if (aryLine.length > 1) {
					addParameter(aryLine[0], StringUtil.decodeUrl(aryLine[1], this.charset));
				}
			}
			this.url = this.url.substring(0, beginIndex);
		} else if (closeIndex > -1) {
			this.url = this.url.substring(0, closeIndex);
		}
	}

	/**
	 * 内部方法：
	 * @return 请求 URL 地址
	 */
	protected String getRequestUrl() {
		return url;
	}

	/**
	 * @return 请求 URL 地址
	 */
	public String getUrl() {
		return getUrl(true);
	}

	/**
	 * @param isContainParameter
	 *            是否包含请求参数
	 * @return 请求 URL 地址
	 */
	public String getUrl(boolean isContainParameter) {
		String theUrl = url;
		// Parameters are appended to the URL only for GET; for other methods they travel in the
		// body, so the bare URL is returned. Values here are not URL-encoded, unlike getParameter,
		// and the order follows HashMap iteration, not insertion.
		if (!isContainParameter || method != Method.Get || StringUtil.isNull(parameter)) {
			return theUrl;
		}
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = parameter.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String val = parameter.get(key);
			if (sb.length() == 0) {
				sb.append("?" + key + "=" + val);
			} else {
				sb.append("&" + key + "=" + val);
			}
		}
		return theUrl + sb;
	}

	/**
	 * @return 请求方法 get post trace put delete option head
	 */
	public Method getMethod() {
		return method;
	}

	/**
	 * @return 请求字符编码
	 */
	public String getCharset() {
		return charset;
	}

	/**
	 * @param name
	 *            参数名称
	 * @param value
	 *            参数值
	 * @return Http 请求对象
	 */
	public HttpRequest addParameter(String name, String value) {
		// Empty names or values are silently ignored, and a repeated name overwrites the earlier
		// value.
		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(value)) {
			return this;
		}
		if (StringUtil.isNull(parameter)) {
			parameter = new HashMap<String, String>();
		}
		parameter.put(name, value);
		return this;
	}

	/**
	 * @return Http 请求对象
	 */
	public HttpRequest clearParameter() {
		if (!StringUtil.isNull(parameter)) {
			parameter.clear();
		}
		return this;
	}

	/**
	 * 内部方法：
	 * @return 请求参数
	 */
	protected List getParameter() {
		// The element type depends on the method: encoded "name=value" strings for GET,
		// NameValuePair for POST, StringPart for multipart POST, and an empty list for any other
		// method. Returns null when no parameter was added.
		if (StringUtil.isEmpty(parameter)) {
			return null;
		}
		List theParameter = new ArrayList();
		Iterator<String> i = parameter.keySet().iterator();
		if (method == Method.Get) {
			while (i.hasNext()) {
				String name = i.next();
				String value = parameter.get(name);
				theParameter.add(name + "=" + StringUtil.encodeUrl(value, charset));
			}
			return theParameter;
		} else if (method == Method.Post) {
			while (i.hasNext()) {
				String name = i.next();
				String value = parameter.get(name);
				theParameter.add(new NameValuePair(name, value));
			}
			return theParameter;
		} else if (method == Method.MultipartPost) {
			while (i.hasNext()) {
				String name = i.next();
				String value = parameter.get(name);
				theParameter.add(new StringPart(name, value, charset));
			}
			return theParameter;
		} else {
			return theParameter;
		}
	}

	/**
	 * @param name
	 *            Cookie 名称
	 * @param value
	 *            Cookie 值
	 * @return Http 请求对象
	 */
	public HttpRequest addCookie(String name, String value) {
		// Unlike parameters, a cookie may have a null or empty value; only the name must be
		// present.
		if (StringUtil.isEmpty(name)) {
			return this;
		}
		if (StringUtil.isNull(cookie)) {
			cookie = new HashMap<String, String>();
		}
		cookie.put(name, value);
		return this;
	}

	/**
	 * @param map
	 *            Cookie 集合
	 * @return Http 请求对象
	 */
	public HttpRequest addCookie(Map<String, String> map) {
		if (StringUtil.isEmpty(map)) {
			return this;
		}
		if (StringUtil.isNull(cookie)) {
			cookie = new HashMap<String, String>();
		}
		cookie.putAll(map);
		return this;
	}

	/**
	 * @return Http 请求对象
	 */
	public HttpRequest clearCookie() {
		if (!StringUtil.isNull(cookie)) {
			cookie.clear();
		}
		return this;
	}

	/**
	 * 内部方法：
	 * @return cookie集合
	 */
	protected String getCookie() {
		if (StringUtil.isEmpty(cookie)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		Iterator<String> iterator = cookie.keySet().iterator();
		while (iterator.hasNext()) {
			String name = iterator.next();
			String value = cookie.get(name);
			sb.append(name + "=" + value + "; ");
		}
		// Removes the trailing "; " left by the loop, so two cookies a=1 and b=2 give "a=1; b=2".
		return sb.toString().substring(0, sb.length() - 2);
	}

	/**
	 * @param map
	 *            请求头集合
	 * @return Http 请求对象
	 */
	public HttpRequest addHeader(Map<String, String> map) {
		if (StringUtil.isEmpty(map)) {
			return this;
		}
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String name = iterator.next();
			String value = map.get(name);
			addHeader(name, value);
		}
		return this;
	}

	/**
	 * @param name
	 *            请求头名称
	 * @param value
	 *            请求头值
	 * @return Http 请求对象
	 */
	public HttpRequest addHeader(String name, String value) {
		// Headers are kept in a list, so adding the same name twice sends it twice; use
		// clearHeader to reset, which also removes the defaults set by the constructor.
		if (StringUtil.isEmpty(name)) {
			return this;
		}
		if (StringUtil.isNull(header)) {
			header = new ArrayList<Header>();
		}
		header.add(new Header(name, value));
		return this;
	}

	/**
	 * @return Http 请求对象
	 */
	public HttpRequest clearHeader() {
		if (!StringUtil.isNull(header)) {
			header.clear();
		}
		return this;
	}

	/**
	 * 内部方法：
	 * @return 请求头集合
	 */
	protected List getHeader() {
		return header;
	}

	/**
	 * @param referer
	 *            referer 地址
	 * @return Http 请求对象
	 */
	public HttpRequest setReferer(String referer) {
		addHeader("Referer", referer);
		return this;
	}

	/**
	 * @param userAgent
	 *            用户代理
	 * @return Http 请求对象
	 */
	public HttpRequest setUserAgent(String userAgent) {
		addHeader("User-Agent", userAgent);
		return this;
	}

	/**
	 * @param name
	 *            文件参数名称
	 * @param path
	 *            文件路径
	 * @return Http 请求对象
	 * @throws FileNotFoundException
	 */
	public HttpRequest addFile(String name, String path) throws FileNotFoundException {
		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(path)) {
			return this;
		}
		if (StringUtil.isNull(file)) {
			file = new ArrayList();
		}
		// The file is wrapped as a FilePart only for multipart POST and kept as a plain File for
		// PUT; for any other method the call does nothing. The method must therefore be set before
		// files are added. FilePart checks that the file exists and throws FileNotFoundException
		// otherwise.
		if (method == Method.MultipartPost) {
			file.add(new FilePart(name, new File(path)));
		} else if (method == Method.Put) {
			file.add(new File(path));
		}
		return this;
	}

	/**
	 * 内部方法：
	 * @return 文件集合
	 */
	protected List getFile() {
		return file;
	}

	/**
	 * @param timeout
	 *            超时时间 单位：毫秒
	 * @return Http 请求对象
	 */
	public HttpRequest setTimeout(int timeout) {
		// Sets both the connection and the read timeout to the same value.
		setConnectionTimeout(timeout);
		setReadDataTimeout(timeout);
		return this;
	}

	/**
	 * @param connectionTimeout
	 *            连接超时时间 单位：毫秒
	 * @return Http 请求对象
	 */
	public HttpRequest setConnectionTimeout(int connectionTimeout) {
		// Negative timeouts are clamped to 0.
		this.connectionTimeout = Math.max(connectionTimeout, 0);
		return this;
	}

	/**
	 * @return 连接超时时间 单位：毫秒
	 */
	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * @param readDataTimeout
	 *            数据读取超时时间 单位：毫秒
	 * @return Http 请求对象
	 */
	public HttpRequest setReadDataTimeout(int readDataTimeout) {
		this.readDataTimeout = Math.max(readDataTimeout, 0);
		return this;
	}

	/**
	 * @return 数据读取超时时间 单位：毫秒
	 */
	public int getReadDataTimeout() {
		return readDataTimeout;
	}

	/**
	 * @param flag
	 *            是否跟随重定向
	 * @return Http 请求对象
	 */
	public HttpRequest setFollowRedirect(boolean flag) {
		followRedirect = flag;
		return this;
	}

	/**
	 * @return 是否跟随重定向
	 */
	public boolean getFollowRedirect() {
		return followRedirect;
	}

	/**
	 * @param flag
	 *            是否获取 HTTP 响应内容
	 * @return Http 请求对象
	 */
	public HttpRequest setReceiveContent(boolean flag) {
		receiveContent = flag;
		return this;
	}

	/**
	 * @return 是否获取 HTTP 响应内容
	 */
	public boolean getReceiveContent() {
		return receiveContent;
	}

	/**
	 * @return 重试次数
	 */
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * @param retryCount
	 *            重试次数
	 * @return Http 请求对象
	 */
	public HttpRequest setRetryCount(int retryCount) {
		// Unlike the timeouts, the retry count is stored without any range check.
		this.retryCount = retryCount;
		return this;
	}

	/**
	 * @param host
	 *            主机名或 IP
	 * @param port
	 *            端口号
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @return Http 请求对象
	 */
	public HttpRequest setAuthentication(String host, int port, String username, String password) {
		// Once set, authentication stays on for this request; there is no call here to turn it
		// off.
		authentication = true;
		scope = new AuthScope(host, port);
		credentials = new UsernamePasswordCredentials(username, password);
		return this;
	}

	/**
	 * @return 是否使用验证
	 */
	public boolean getAuthentication() {
		return authentication;
	}

	/**
	 * 内部方法：
	 * @return HTTP授权范围
	 */
	protected AuthScope getAuthScope() {
		return scope;
	}

	/**
	 * 内部方法：
	 * @return HTTP认证凭据
	 */
	protected UsernamePasswordCredentials getCredentials() {
		return credentials;
	}

	/**
	 * 内部方法：
	 * @return 是否使用安全的HTTP请求（HTTPS）
	 */
	protected boolean isSSL() {
		return url.startsWith("https://");
	}

	/**
	 * @param content
	 *            请求正文内容
	 * @param contentType
	 *            指定请求头中的 Content-Type（例：application/json、application/xml等）
	 * @return Http 请求对象
	 * @throws UnsupportedEncodingException
	 */
	public HttpRequest setBody(String content, String contentType) throws UnsupportedEncodingException {
		// A body is kept only for POST with non-empty content and type; for other methods, or for
		// multipart POST, the call is ignored without error. The request charset is used to encode
		// the content, so set the charset first.
		if (method != Method.Post || StringUtil.isEmpty(content) || StringUtil.isEmpty(contentType)) {
			return this;
		}
		body = new StringRequestEntity(content, contentType, charset);
		return this;
	}

	/**
	 * @param content
	 *            请求正文内容
	 * @return Http 请求对象
	 * @throws UnsupportedEncodingException
	 */
	public HttpRequest setJsonBody(String content) throws UnsupportedEncodingException {
		return setBody(content, "application/json");
	}

	/**
	 * 内部方法：
	 * @return 请求正文内容
	 */
	protected StringRequestEntity getBody() {
		return body;
	}

	/**
	 * @param proxyHost
	 *            代理服务器 IP 地址
	 * @param proxyPort
	 *            代理服务器 端口号
	 * @return Http 请求对象
	 */
	public HttpRequest setProxy(String proxyHost, int proxyPort) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		return this;
	}

	/**
	 * 内部方法：
	 * @return 是否使用代理服务器
	 */
	protected boolean isProxy() {
		// A proxy counts as configured as soon as a host is given, even if the port was left at
		// -1.
		return proxyHost != null;
	}

	/**
	 * 内部方法：
	 * @return 代理服务器 IP 地址
	 */
	protected String getProxyHost() {
		return proxyHost;
	}

	/**
	 * 内部方法：
	 * @return 代理服务器 端口号
	 */
	protected int getProxyPort() {
		return proxyPort;
	}

	/**
	 * 内部类型：请求方法
	 */
	public enum Method {

		Get, Post, MultipartPost, Trace, Put, Delete, Options, Head;

		/**
		 * 静态方法：解析请求方法
		 *
		 * @param code
		 *            请求方法编码（"1"~"8"）
		 * @return 请求方法，无法识别时返回 Get
		 */
		protected static Method parse(String code) {
			// Method codes "1" to "8" follow the enum order, and any other code, null included,
			// gives Get.
			if (StringUtil.isSame(code, HttpMethod.Get)) {// GET
				return Get;
			} else if (StringUtil.isSame(code, HttpMethod.Post)) {// POST
				return Post;
			} else if (StringUtil.isSame(code, HttpMethod.MultipartPost)) {// MultipartPost
				return MultipartPost;
			} else if (StringUtil.isSame(code, HttpMethod.Trace)) {// TRACE
				return Trace;
			} else if (StringUtil.isSame(code, HttpMethod.Put)) {// PUT
				return Put;
			} else if (StringUtil.isSame(code, HttpMethod.Delete)) {// DELETE
				return Delete;
			} else if (StringUtil.isSame(code, HttpMethod.Options)) {// OPTIONS
				return Options;
			} else if (StringUtil.isSame(code, HttpMethod.Head)) {// HEAD
				return Head;
			} else {
				return Get;
			}
		}

	}

}
