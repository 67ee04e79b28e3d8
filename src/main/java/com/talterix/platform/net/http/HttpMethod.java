/*
 * Defines string codes "1" to "8" as constants, one for each of eight HTTP request kinds; the
 * private constructor keeps other classes from creating instances.
 */
package com.talterix.platform.net.http;

public class HttpMethod {
    /**
     * Get 请求方式
     */
    public static final String Get = "1";
    /**
     * Post 请求方式
     */
    public static final String Post = "2";
    public static final String MultipartPost = "3";
    public static final String Trace = "4";
    public static final String Put = "5";
    public static final String Delete = "6";
    public static final String Options = "7";
    public static final String Head = "8";

    private HttpMethod() {
    }
}
