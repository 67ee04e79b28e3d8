/*
 * Holds what an HTTP call returned: URL, status, timing, headers, cookies, allowed methods and the
 * raw body bytes, filled in through setters and add methods. The body is stored as received and
 * only turned into plain bytes or text when read, using the gzip flag and a charset.
 */
package com.talterix.platform.net.http;

import com.talterix.platform.util.StringUtil;
import com.talterix.platform.util.compress.GZipUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.httpclient.Cookie;

/**
 * <p>
 * HTTP 响应类，保存 HttpManager 发送请求的结果
 * </p>
 * 
 * @see com.talterix.platform.net.http.HttpManager
 */
public class HttpResponse {

    private String url = null;
    private String charset = null;
    private int executeTime = 0;
    private boolean gzip = false;
    private boolean success = false;
    private int statusCode = 0;
    private String message = null;
    private byte[] body = null;
    /**
     * Case-insensitive keys: a header added as Content-Type is found by getHeader("content-type"),
     * and a repeated name keeps only its last value.
     */
    private Map<String, String> header = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Keyed by the name the caller passes; a second cookie under the same name replaces the first.
     */
    private Map<String, Cookie> cookie = new HashMap<String, Cookie>();
    private List<String> option = new ArrayList<String>();

    public HttpResponse() {
        // Without an explicit charset, decoding uses StringUtil.FileEncoding.
        this(StringUtil.FileEncoding);
    }

    public HttpResponse(String charset) {
        this.charset = charset;
    }

    /**
     * 响应内容，服务器以 gzip 压缩时返回解压后的内容
     */
    public byte[] getBodyInByte() {
        if (gzip && body != null) {
            // Decompression runs again on every call; if it throws IOException, the raw body is
            // returned unchanged.
            try {
                return GZipUtil.decompress(body);
            } catch (IOException e) {
                return body;
            }
        }
        return body;
    }

    /**
     * 以响应的字符集解码响应内容
     */
    public String getBody() {
        return getBody(charset);
    }

    /**
     * 以指定字符集解码响应内容
     */
    public String getBody(String charset) {
        byte[] data = getBodyInByte();
        if (data == null) {
            return null;
        }
        try {
            // StringUtil.format supplies StringUtil.FileEncoding when no charset is given, so an
            // unset response charset still decodes.
            return new String(data, StringUtil.format(charset, StringUtil.FileEncoding));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset.
            return new String(data);
        }
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public int getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(int executeTime) {
        this.executeTime = executeTime;
    }

    public boolean isGzip() {
        return gzip;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void addHeader(String name, String value) {
        header.put(name, value);
    }

    public String getHeader(String name) {
        return header.get(name);
    }

    public Map<String, String> getHeader() {
        // Returns the live map, so changes made by callers show in this response; getCookie and
        // getOption behave the same way.
        return header;
    }

    public void addCookie(String name, Cookie cookie) {
        this.cookie.put(name, cookie);
    }

    public Map<String, Cookie> getCookie() {
        return cookie;
    }

    public void addOption(String method) {
        option.add(method);
    }

    public List<String> getOption() {
        return option;
    }
}
