/*
 * Sends HTTP requests through Apache Commons HttpClient 3 and turns each reply into an
 * HttpResponse. A single send creates its own HttpClient, sets a proxy if the request asks for
 * one, and then hands off to one do* routine chosen by the request method. Each do* routine builds
 * the library's method object, copies over the request's options, runs it, and copies back the
 * status, timing and headers; the GET and POST routines also copy cookies and read the body. Batch
 * sends share one HttpClient backed by a MultiThreadedHttpConnectionManager. HttpWorker runs one
 * task per request in a fixed thread pool and collects the results in a map keyed by request.
 */
package com.talterix.platform.net.http;

import com.talterix.platform.Platform;
import com.talterix.platform.util.NumberUtil;
import com.talterix.platform.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.OptionsMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.TraceMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * HTTP 访问处理类
 * 
 * @see com.talterix.platform.net.http.HttpRequest
 * @see com.talterix.platform.net.http.HttpResponse
 */
public class HttpManager {

    /**
     * Batch thread cap, read once when the class loads from the platform property, with 20 passed
     * to NumberUtil.parseInt as the fallback.
     */
    private static final int MaxThreadCount = NumberUtil.parseInt(
            Platform.getProperty("platform.system.http.maxThreadCount"), 20);

    /**
     * Every member is static, so the private constructor keeps callers from creating instances.
     */
    private HttpManager() {

    }

    /**
     * The request comes from HttpRequest.getInstance(url), so that factory picks the method and
     * charset. Only GET and POST paths fill the body, and only on status 200.
     */
    public static final byte[] getByte(String url) throws IOException {
        HttpRequest request = HttpRequest.getInstance(url);
        HttpResponse response = send(request);
        return response.getBodyInByte();
    }
    
    /**
     * Passes a null charset, which leaves the choice of charset to HttpRequest.getInstance.
     */
    public static final String getString(String url) throws IOException {
        return getString(url, null);
    }
    
    /**
     * The body string is decoded by HttpResponse, which send builds with this request's charset.
     */
    public static final String getString(String url, String charset) throws IOException {
        HttpRequest req = HttpRequest.getInstance(url, HttpRequest.Method.Get, charset);
        HttpResponse res = send(req);
        return res.getBody();
    }

    /**
     * <p>
     * 发送 HTTP 请求
     * </p>
     * 
     * @param request HTTP 请求类
     * @return HttpResponse
     */
    public static final HttpResponse send(HttpRequest request)
            throws IOException {
        // Each call gets a fresh client, so cookies, credentials and timeouts from one call do not
        // carry over to the next.
        HttpClient client = new HttpClient();
        return send(client, request);
    }

    /**
     * 发送 HTTP 请求
     * 
     * @param client
     * @param request
     * @return
     * @throws IOException
     */
    protected static final HttpResponse send(HttpClient client,
            HttpRequest request) throws IOException {
        // The response starts with the request's charset; HEAD, OPTIONS, TRACE, PUT and DELETE
        // replace it with the server's charset on status 200.
        HttpResponse response = new HttpResponse(request.getCharset());
        // The proxy is set on the client's host configuration and stays there, so on a shared
        // batch client it also applies to the requests that follow.
        if (request.isProxy()) {
            client.getHostConfiguration().setProxy(request.getProxyHost(),
                    request.getProxyPort());
        }
        // Methods are compared by reference against the HttpRequest.Method constants. If none
        // matches, nothing is sent and the response keeps only its URL-less defaults.
        if (request.getMethod() == HttpRequest.Method.Get) {
            doGet(client, request, response);
        } else if (request.getMethod() == HttpRequest.Method.Post) {
            doPost(client, request, response);
        } else if (request.getMethod() == HttpRequest.Method.MultipartPost) {
            doMultipartPost(client, request, response);
        } else if (request.getMethod() == HttpRequest.Method.Head) {
            doHead(client, request, response);
        } else if (request.getMethod() == HttpRequest.Method.Trace) {
            doTrace(client, request, response);
        } else if (request.getMethod() == HttpRequest.Method.Options) {
            doOptions(client, request, response);
        } else if (request.getMethod() == HttpRequest.Method.Delete) {
            doDelete(client, request, response);
        } else if (request.getMethod() == HttpRequest.Method.Put) {
            doPut(client, request, response);
        }
        return response;
    }

    /**
     * Goes through send(url, int) and then send(url, int, Get), which together fill in GET and
     * StringUtil.FileEncoding as the charset.
     */
    public static final Map<String, HttpResponse> send(String[] url) {
        // Half as many threads as URLs, at least one and at most MaxThreadCount: 10 URLs with the
        // default 20 gives 5 threads, 100 URLs gives 20.
        int threadCount = Math.max(1, Math.min(url.length / 2, MaxThreadCount));
        return send(url, threadCount);
    }
    
    /**
     * Integer division: 1 to 5 URLs give 0, which Math.max raises to one thread.
     */
    public static final Map<String, HttpResponse> send(String[] url, String charset) {
        // Same cap with a smaller share: 60 URLs gives min(10, 20) = 10 threads.
        int threadCount = Math.max(1, Math.min(url.length / 6, MaxThreadCount));
        return send(url, threadCount, HttpRequest.Method.Get, charset);
    }

    /**
     * 批量发送 http 请求，以 GET 方式提交
     * 
     * @param url url 地址集合
     * @param maxThreadCount 最大线程数
     * @return 响应内容集合
     */
    public static final Map<String, HttpResponse> send(String[] url, int maxThreadCount) {
        // Delegates with StringUtil.FileEncoding as the charset for every request.
        return send(url, maxThreadCount, HttpRequest.Method.Get);
    }

    /**
     * 批量发送 http 请求
     * 
     * @param url url 地址集合
     * @param maxThreadCount 最大线程数
     * @param method 提交方式
     * @return 响应内容集合
     */
    public static final Map<String, HttpResponse> send(String[] url,
            int maxThreadCount, HttpRequest.Method method) {
        return send(url, maxThreadCount, method, StringUtil.FileEncoding);
    }

    /**
     * 批量发送 http 请求
     * 
     * @param url url 地址集合
     * @param maxThreadCount 最大线程数
     * @param method 提交方式
     * @return 响应内容集合
     */
    public static final Map<String, HttpResponse> send(String[] url, 
            int maxThreadCount, HttpRequest.Method method, String charset) {
        // A null or empty array is rejected before any thread pool or connection manager is
        // created.
        if (StringUtil.isEmpty(url))
            throw new IllegalArgumentException("URL 地址数组不能为 空 ！");

        int size = StringUtil.size(url);
        // request[i] is built from url[i], so the lookup below can pair each response with its URL
        // by index.
        HttpRequest[] request = new HttpRequest[size];
        for (int i = 0; i < size; i++)
            request[i] = new HttpRequest(url[i], method, charset);

        // Results are keyed by request, then rekeyed by the URL the caller passed; duplicate URLs
        // collapse to one entry, the later one.
        Map<HttpRequest, HttpResponse> map = send(request, maxThreadCount);
        Map<String, HttpResponse> data = new HashMap<String, HttpResponse>(map.size());
        // A request whose task was interrupted, or ended in an Error, is missing from the map, so
        // the result can hold fewer entries than there are URLs.
        for (int i = 0; i < size; i++) {
        	if (map.containsKey(request[i])) {
        		data.put(url[i], map.get(request[i]));
        	}
        }

        return data;
    }

    /**
     * 批量发送 Http 请求
     * 
     * @param request 请求包
     * @return 发送结果
     */
    public static final Map<HttpRequest, HttpResponse> send(HttpRequest[] request) {
        // The pool is sized to MaxThreadCount whatever the array length, but a fixed pool only
        // starts a thread per submitted task up to that size, so 3 requests start at most 3
        // threads.
        return send(request, MaxThreadCount);
    }

    /**
     * 批量发送 Http 请求
     * 
     * @param request 请求包
     * @param threadCount 使用的最大线程数
     * @return 发送结果
     */
    public static final Map<HttpRequest, HttpResponse> send(
            HttpRequest[] request, int threadCount) {
        if (StringUtil.isEmpty(request))
            throw new IllegalArgumentException("请求数组不能为 空 ！");
        // Executors.newFixedThreadPool would also reject zero, but checking here fails before the
        // connection manager is built.
        if (threadCount < 1)
            throw new IllegalArgumentException("线程数必须大于 0 ！");

        // The total and per-host limits both equal threadCount, so every pool thread can hold a
        // connection even when all URLs share one host. With 5 threads and 12 requests to one
        // host, at most 5 connections are open at once.
        MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
        manager.getParams().setMaxTotalConnections(threadCount);
        manager.getParams().setDefaultMaxConnectionsPerHost(threadCount);
        // Every task shares this client, so its HttpState and its connection-manager params are
        // shared too. Timeouts set by one do* call apply to the others, and each response's cookie
        // list can include cookies set by any request that finished earlier.
        HttpClient client = new HttpClient(manager);
        HttpWorker worker = new HttpWorker(client, request, threadCount);

        // Blocks until every submitted task has finished or been given up on.
        return worker.doWork();
    }

    /**
     * 发送 Get 请求
     * 
     * @param client
     * @param request
     * @param response
     * @throws IOException
     */
    private static final void doGet(HttpClient client, HttpRequest request,
            HttpResponse response) throws IOException {
        // The URL recorded is the same getRequestUrl string the GetMethod is built from.
        response.setUrl(request.getRequestUrl());
        GetMethod get = new GetMethod(request.getRequestUrl());
        get.setFollowRedirects(request.getFollowRedirect());
        get.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET,
                request.getCharset());
        // Retries up to getRetryCount times on recoverable I/O errors; false stops a retry once
        // the request has been fully sent.
        get.getParams()
                .setParameter(HttpMethodParams.RETRY_HANDLER,
                        new DefaultHttpMethodRetryHandler(request
                                .getRetryCount(), false));

        // setQueryString replaces any query string parsed from the URL with the joined parameters.
        if (!StringUtil.isEmpty(request.getParameter())) {
            String query = StringUtil.join(request.getParameter(), "&");
            get.setQueryString(query);
        }

        // The Cookie header is added to the request object itself, not just to this method, and
        // stays on it after the call.
        String cookie = request.getCookie();
        if (StringUtil.size(cookie) > 0) {
            request.addHeader("Cookie", cookie);
        }

        // Each header list element is cast to Header, so any other type throws ClassCastException.
        if (StringUtil.size(request.getHeader()) > 0) {
            List headerList = request.getHeader();
            for (int i = 0; i < StringUtil.size(headerList); i++) {
                Header header = (Header) headerList.get(i);
                get.addRequestHeader(header);
            }
        }

        try {
            // The timeouts go on the client's connection-manager params, not on this method, so
            // they stay in force for every later method run through the same client.
            client.getHttpConnectionManager().getParams()
                    .setConnectionTimeout(request.getConnectionTimeout());
            client.getHttpConnectionManager().getParams()
                    .setSoTimeout(request.getReadDataTimeout());

            // Credentials are stored in the client state under the request's auth scope;
            // setDoAuthentication lets the method answer a server challenge with them.
            if (request.getAuthentication()) {
                client.getState()
                        .setCredentials(request.getAuthScope(),
                                request.getCredentials());
                get.setDoAuthentication(true);
            }

            // The timing covers only executeMethod: connecting, sending, and reading the status
            // line and headers. It excludes the body read below and is truncated to int
            // milliseconds.
            long now = System.currentTimeMillis();
            int statusCode = client.executeMethod(get);
            response.setStatusCode(statusCode);
            response.setExecuteTime((int) (System.currentTimeMillis() - now));

            // A Content-Encoding header whose value is gzip, with name and value compared ignoring
            // case, sets the gzip flag. The body bytes stored below are not decompressed here.
            Header[] header = get
                    .getResponseHeaders();
            for (int i = 0; i < StringUtil.size(header); i++) {
                if (StringUtil.isSameIgnoreCase("Content-Encoding", header[i].getName())){
                	if (StringUtil.isSameIgnoreCase("gzip", header[i].getValue())) {
                		response.setGzip(true);
                	}
                }
                response.addHeader(header[i].getName(), header[i].getValue());
            }

            // These cookies come from the whole client state, not just from this reply, and each
            // is added under its own name.
            Cookie[] theCookie = client.getState()
                    .getCookies();
            for (int i = 0; i < StringUtil.size(theCookie); i++) {
                response.addCookie(theCookie[i].getName(), theCookie[i]);
            }

            // Only 200 counts as success. Any other status, including 204 or an unfollowed 302,
            // returns with headers and cookies but no body.
            if (statusCode != HttpStatus.SC_OK) {
                response.setSuccess(false);
                return;
            }

            response.setSuccess(true);
            // When the caller asked not to receive content, the stream is never read; the finally
            // block still releases the connection.
            if (!request.getReceiveContent()) {
                return;
            }

            // Copies the stream in 1 KB chunks until read returns -1, holding the whole body in
            // memory. For example, 2500 bytes arrive as 1024, 1024 and 452.
            byte[] temp = new byte[1024];
            BufferedInputStream bis = new BufferedInputStream(get
                    .getResponseBodyAsStream());
            int byteRead = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            while ((byteRead = bis.read(temp)) != -1) {
                bos.write(temp, 0, byteRead);
            }
            response.setBody(bos.toByteArray());
        } finally {
            // Runs on every return path, including the early ones. Without it the shared
            // multi-threaded manager would keep the connection checked out, and other workers
            // could block waiting for one.
            get.releaseConnection();
        }
    }

    /**
     * <p>
     * 发送 HTTP Post 请求
     * </p>
     * 
     * @param client
     * @param request
     * @param response
     */
    private static final void doPost(HttpClient client, HttpRequest request,
            HttpResponse response) throws IOException {
        response.setUrl(request.getRequestUrl());
        PostMethod post = new PostMethod(request.getRequestUrl());
        post.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET,
                request.getCharset());
        post.getParams()
                .setParameter(HttpMethodParams.RETRY_HANDLER,
                        new DefaultHttpMethodRetryHandler(request
                                .getRetryCount(), false));
        // For POST the parameter list must hold NameValuePair objects, each sent as a form field.
        List list = request.getParameter();
        for (int i = 0; i < StringUtil.size(list); i++) {
            NameValuePair parameter = (NameValuePair) list.get(i);
            post.addParameter(parameter);
        }

        String cookie = request.getCookie();
        if (StringUtil.size(cookie) > 0) {
            request.addHeader("Cookie", cookie);
        }

        if (StringUtil.size(request.getHeader()) > 0) {
            List headerList = request.getHeader();
            for (int i = 0; i < StringUtil.size(headerList); i++) {
                Header header = (Header) headerList.get(i);
                post.addRequestHeader(header);
            }
        }

        // A string body is attached only when StringUtil.isEmpty reports it non-empty.
        StringRequestEntity body = request.getBody();
        if (!StringUtil.isEmpty(body)) {
            post.setRequestEntity(body);
        }

        try {
            client.getHttpConnectionManager().getParams()
                    .setConnectionTimeout(request.getConnectionTimeout());
            client.getHttpConnectionManager().getParams()
                    .setSoTimeout(request.getReadDataTimeout());
            if (request.getAuthentication()) {
                client.getState()
                        .setCredentials(request.getAuthScope(),
                                request.getCredentials());
                post.setDoAuthentication(true);
            }

            long now = System.currentTimeMillis();
            // No follow-redirects setting is applied to POST, so a 3xx reply comes back as a
            // non-success status with its Location header.
            int statusCode = client.executeMethod(post);
            response.setStatusCode(statusCode);
            response.setExecuteTime((int) (System.currentTimeMillis() - now));

            Header[] header = post
                    .getResponseHeaders();
            for (int i = 0; i < StringUtil.size(header); i++) {
            	
                if (StringUtil.isSameIgnoreCase("Content-Encoding", header[i].getName())){
                	if (StringUtil.isSameIgnoreCase("gzip", header[i].getValue())) {
                		response.setGzip(true);
                	}
                }
                
                response.addHeader(header[i].getName(), header[i].getValue());
            }

            Cookie[] theCookie = client.getState()
                    .getCookies();
            for (int i = 0; i < StringUtil.size(theCookie); i++) {
                response.addCookie(theCookie[i].getName(), theCookie[i]);
            }

            // Same rule as the GET path: only 200 succeeds and only then is the body read.
            if (statusCode != HttpStatus.SC_OK) {
                response.setSuccess(false);
                return;
            }

            response.setSuccess(true);
            if (!request.getReceiveContent()) {
                return;
            }

            byte[] buffer = new byte[1024];
            BufferedInputStream bis = new BufferedInputStream(post
                    .getResponseBodyAsStream());
            int byteRead = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            while ((byteRead = bis.read(buffer)) != -1) {
                baos.write(buffer, 0, byteRead);
            }
            response.setBody(baos.toByteArray());
        } finally {
            post.releaseConnection();
        }
    }

    /**
     * Unlike GET and POST, no charset or retry handler is set on this method, so HttpClient's
     * defaults apply.
     */
    private static final void doMultipartPost(HttpClient client,
            HttpRequest request, HttpResponse response) throws IOException {
        response.setUrl(request.getRequestUrl());
        PostMethod post = new PostMethod(request.getRequestUrl());

        String cookie = request.getCookie();
        if (StringUtil.size(cookie) > 0) {
            request.addHeader("Cookie", cookie);
        }

        // The headers, including any Cookie header added just above, are copied before the
        // multipart entity is built.
        if (StringUtil.size(request.getHeader()) > 0) {
            List headerList = request.getHeader();
            for (int i = 0; i < StringUtil.size(headerList); i++) {
                Header header = (Header) headerList.get(i);
                post.addRequestHeader(header);
            }
        }

        // Strings come first in the parts array, then files; 2 parameters and 1 file give parts[0]
        // and parts[1] as StringPart and parts[2] as FilePart. Here the parameter list must hold
        // StringPart objects, unlike POST's NameValuePair, or the cast throws ClassCastException.
        if (!StringUtil.isEmpty(request.getParameter())
                || !StringUtil.isEmpty(request.getFile())) {
            List parameter = request.getParameter();
            List file = request.getFile();
            Part[] parts = new Part[StringUtil.size(parameter)
                    + StringUtil.size(file)];
            int i = 0;
            for (; i < StringUtil.size(parameter); i++)
                parts[i] = (StringPart) parameter.get(i);

            for (int j = 0; j < StringUtil.size(file); j++, i++)
                parts[i] = (FilePart) file.get(j);

            // The entity takes the method's params for its multipart settings and is set only when
            // at least one part exists; with no parts the POST goes out without a body.
            RequestEntity entity = new MultipartRequestEntity(parts, post.getParams());
            post.setRequestEntity(entity);
        }

        try {
            // Timeouts are set on the shared connection-manager params, as in the GET path.
            client.getHttpConnectionManager().getParams().setConnectionTimeout(
                    request.getConnectionTimeout());
            client.getHttpConnectionManager().getParams().setSoTimeout(
                    request.getReadDataTimeout());

            if (request.getAuthentication()) {
                client.getState()
                        .setCredentials(request.getAuthScope(),
                                request.getCredentials());
                post.setDoAuthentication(true);
            }

            long now = System.currentTimeMillis();
            int statusCode = client.executeMethod(post);
            response.setStatusCode(statusCode);
            response.setExecuteTime((int) (System.currentTimeMillis() - now));

            Header[] header = post
                    .getResponseHeaders();
            for (int i = 0; i < StringUtil.size(header); i++) {
                if (StringUtil.isSameIgnoreCase("Content-Encoding", header[i].getName())){
                	if (StringUtil.isSameIgnoreCase("gzip", header[i].getValue())) {
                		response.setGzip(true);
                	}
                }
                response.addHeader(header[i].getName(), header[i].getValue());
            }

            Cookie[] theCookie = client.getState()
                    .getCookies();
            for (int i = 0; i < StringUtil.size(theCookie); i++) {
                response.addCookie(theCookie[i].getName(), theCookie[i]);
            }

            // Only 200 succeeds; other statuses keep the headers and cookies but read no body.
            if (statusCode != HttpStatus.SC_OK) {
                response.setSuccess(false);
                return;
            }

            response.setSuccess(true);
            if (!request.getReceiveContent()) {
                return;
            }

            byte[] temp = new byte[1024];
            BufferedInputStream bis = new BufferedInputStream(post
                    .getResponseBodyAsStream());
            int byteRead = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            while ((byteRead = bis.read(temp)) != -1) {
                bos.write(temp, 0, byteRead);
            }
            response.setBody(bos.toByteArray());
        } finally {
            post.releaseConnection();
        }
    }

    /**
     * HEAD applies only the redirect flag from the request. It sends no request headers, cookies
     * or credentials and sets no timeouts, so it runs with whatever timeouts the client's manager
     * already holds.
     */
    private static final void doHead(HttpClient client, HttpRequest request,
            HttpResponse response) throws IOException {
        response.setUrl(request.getRequestUrl());
        HeadMethod head = new HeadMethod(request.getRequestUrl());
        head.setFollowRedirects(request.getFollowRedirect());
        try {
            long now = System.currentTimeMillis();
            int statusCode = client.executeMethod(head);
            response.setStatusCode(statusCode);
            response.setExecuteTime((int) (System.currentTimeMillis() - now));

            Header[] headers = head
                    .getResponseHeaders();
            // Headers are copied without the gzip check and without cookies, since HEAD returns no
            // body.
            for (int i = 0; i < StringUtil.size(headers); i++) {
                response.addHeader(headers[i].getName(), headers[i].getValue());
            }

            if (statusCode != HttpStatus.SC_OK) {
                response.setSuccess(false);
                return;
            }

            response.setSuccess(true);
            // The charset becomes the one HttpClient derives from the reply's Content-Type.
            response.setCharset(head.getResponseCharSet());
        } finally {
            head.releaseConnection();
        }
    }

    /**
     * On status 200, collects the methods listed in the reply's Allow header, through
     * getAllowedMethods, into the response options.
     */
    private static final void doOptions(HttpClient client, HttpRequest request,
            HttpResponse response) throws IOException {
        response.setUrl(request.getRequestUrl());
        OptionsMethod options = new OptionsMethod(request.getRequestUrl());
        try {
            long now = System.currentTimeMillis();
            int statusCode = client.executeMethod(options);
            response.setStatusCode(statusCode);
            response.setExecuteTime((int) (System.currentTimeMillis() - now));

            if (statusCode == HttpStatus.SC_OK) {
                response.setSuccess(true);
                response.setCharset(options.getResponseCharSet());
                Enumeration allowedMethods = options.getAllowedMethods();
                while (allowedMethods.hasMoreElements()) {
                    response.addOption((String) allowedMethods.nextElement());
                }
            } else {
                response.setSuccess(false);
            }
        } finally {
            options.releaseConnection();
        }
    }

    /**
     * <p>使用 Http TRACE 发送请求</p>
     * @param client
     * @param request
     * @param response
     * @throws IOException
     */
    private static final void doTrace(HttpClient client, HttpRequest request,
            HttpResponse response) throws IOException {
        // TRACE records only the status, the timing and, on 200, the charset; the echoed body and
        // the headers are not read.
        response.setUrl(request.getRequestUrl());
        TraceMethod trace = new TraceMethod(request.getRequestUrl());
        try {
            long now = System.currentTimeMillis();
            int statusCode = client.executeMethod(trace);
            response.setStatusCode(statusCode);
            response.setExecuteTime((int) (System.currentTimeMillis() - now));

            if (statusCode != HttpStatus.SC_OK) {
                response.setSuccess(false);
            } else {
                response.setSuccess(true);
                response.setCharset(trace.getResponseCharSet());
            }
        } finally {
            trace.releaseConnection();
        }
    }

    /**
     * PUT sends no request headers or credentials and sets no timeouts; only status 200 counts as
     * success, so 201 or 204 is reported as failure.
     */
    private static final void doPut(HttpClient client, HttpRequest request,
            HttpResponse response) throws IOException {
        response.setUrl(request.getRequestUrl());
        PutMethod put = new PutMethod(request.getRequestUrl());

        // Only the first element of the file list is sent, and it must be a java.io.File. With no
        // files the PUT goes out without a body.
        if (!StringUtil.isEmpty(request.getFile())) { // 只支持单个上传
            List file = request.getFile();
            File f = (File) file.get(0);
            // The entity opens the file when the request is written and closes it again.
            put.setRequestEntity(new FileRequestEntity(f, null));
        }

        try {
            long now = System.currentTimeMillis();
            int statusCode = client.executeMethod(put);
            response.setStatusCode(statusCode);
            response.setExecuteTime((int) (System.currentTimeMillis() - now));

            if (statusCode != HttpStatus.SC_OK) {
                response.setSuccess(false);
            } else {
                response.setSuccess(true);
                response.setCharset(put.getResponseCharSet());
            }
        } finally {
            put.releaseConnection();
        }
    }

    /**
     * DELETE records only the status, the timing and, on 200, the charset.
     */
    private static final void doDelete(HttpClient client, HttpRequest request,
            HttpResponse response) throws IOException {
        response.setUrl(request.getRequestUrl());
        DeleteMethod delete = new DeleteMethod(request.getRequestUrl());
        try {
            long now = System.currentTimeMillis();
            int statusCode = client.executeMethod(delete);
            response.setStatusCode(statusCode);
            response.setExecuteTime((int) (System.currentTimeMillis() - now));

            if (statusCode != HttpStatus.SC_OK) {
                response.setSuccess(false);
            } else {
                response.setSuccess(true);
                response.setCharset(delete.getResponseCharSet());
            }
        } finally {
            delete.releaseConnection();
        }
    }

    /**
     * Holds the shared client, the requests and the pool size for one batch.
     */
    private static class HttpWorker {
        private HttpClient client;
        private HttpRequest[] request;
        private int threadCount = 0;

        /**
         * Non-static inner class, so each task calls send with the enclosing worker's shared
         * client.
         */
        class InnerWorker implements Callable<HttpResponse> {
            private HttpRequest request;

            public InnerWorker(HttpRequest request) {
                this.request = request;
            }

            /**
             * Catching Exception turns every failure into a response with success false and status
             * -1, so a task only fails its Future if an Error is thrown.
             */
            public HttpResponse call() {
                HttpResponse response = null;
                try {
                    response = HttpManager.send(client, request);
                } catch (Exception e) {
                    // 异常情况，设置默认值
                    response = new HttpResponse();
                    // The URL comes from getUrl, whereas the normal path records getRequestUrl.
                    response.setUrl(request.getUrl());
                    response.setSuccess(false);
                    response.setStatusCode(-1);
                    // The message is the exception class name and its message joined by a colon,
                    // for example java.net.ConnectException:Connection refused.
                    response.setMessage(e.getClass().getName() + ":" + e.getMessage());
                }

                return response;
            }
        }

        public HttpWorker(HttpClient client, HttpRequest[] request,
                int threadCount) {
            this.client = client;
            this.request = request;
            this.threadCount = threadCount;
        }

        /**
         * Every task is submitted before any result is awaited; the results are then read in
         * submission order, with each get blocking until that task is done.
         */
        public Map<HttpRequest, HttpResponse> doWork() {
            int taskCount = request.length;
            Map<HttpRequest, HttpResponse> map = new HashMap<HttpRequest, HttpResponse>(taskCount);
            ExecutorService exec = Executors.newFixedThreadPool(threadCount);
            List<Future<HttpResponse>> tasks = new ArrayList<Future<HttpResponse>>(taskCount);
            for (int i = 0; i < taskCount; i++) {
                Callable<HttpResponse> task = new InnerWorker(request[i]);
                if (!exec.isShutdown()) {
                    tasks.add(exec.submit(task));
                }
            }

            for (int i = 0; i < taskCount; i++) {
                try {
                    // The future at index i belongs to request[i] because tasks were added in the
                    // same order.
                    HttpResponse response = tasks.get(i).get();
                    map.put(request[i], response);
                } catch (InterruptedException e) {
                    // 发生此异常，中断当前线程
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    // 发生此异常，说明任务抛出异常
                }
            }

            // shutdown lets the pool threads end once their work is done. After an interruption,
            // tasks still queued are not cancelled and go on to run.
            exec.shutdown();

            return map;
        }
    }

    /**
     * Sends one GET with redirects off, printing the time before and after and then the status
     * code.
     */
    public static void main(String[] args) throws IOException {
        String url = "www.sample-host.example";
        HttpRequest request = new HttpRequest(url, HttpRequest.Method.Get);
        request.setFollowRedirect(false);
        System.out.println(StringUtil.getCurrentTime());
        HttpResponse response = send(request);
        System.out.println(StringUtil.getCurrentTime());
        System.out.println(response.getStatusCode());
    }
}
