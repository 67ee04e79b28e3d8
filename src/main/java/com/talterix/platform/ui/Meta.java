/*
 * Represents one HTML meta tag as a key, a value and a flag that chooses between the name and
 * http-equiv attributes. Instances are built only through the static factories, which fix common
 * keys and some values. toString writes a self-closing tag with both attribute values escaped.
 */
package com.talterix.platform.ui;

import com.talterix.platform.util.StringUtil;

import java.io.Serializable;

/**
 * ** Meta 表示 HTML 中 Meta 标签的对象。
 */
public class Meta implements Serializable {

    private static final long serialVersionUID = 9203279840398340365L;
    /**
     * True renders the key in http-equiv, false in name.
     */
    private boolean isHttpEquiv = false;
    private String key;
    private String value;

    private Meta() {

    }

    /**
     * ** 表示 HTML 中 meta 标签的对象。
     **/
    private Meta(boolean isHttpEquiv, String key, String value) {
        this.isHttpEquiv = isHttpEquiv;
        this.key = key;
        this.value = value;
    }

    /**
     * ** 设置网页标题。
     */
    public static Meta getTitle(String title) {
        // These factories use name; the content-type, charset, refresh, expires and cache-control
        // factories use http-equiv.
        return new Meta(false, "title", title);
    }

    /**
     * ** 设置网页主题。
     */
    public static Meta getSubject(String subject) {
        return new Meta(false, "subject", subject);
    }

    /**
     * ** 设置关键字词。
     */
    public static Meta getKeywords(String content) {
        return new Meta(false, "keywords", content);
    }

    /**
     * ** 设置网页概要。
     */
    public static Meta getDescription(String content) {
        return new Meta(false, "description", content);
    }

    /**
     * ** 设置关于信息。
     */
    public static Meta getAbstract(String abstracts) {
        return new Meta(false, "abstract", abstracts);
    }

    /**
     * ** 设置生成器信息。
     */
    public static Meta getGenerator(String generator) {
        return new Meta(false, "generator", generator);
    }

    /**
     * ** 设置作者信息。
     */
    public static Meta getAuthor(String author) {
        return new Meta(false, "author", author);
    }

    /**
     * ** 设置网页版权。
     */
    public static Meta getCopyright(String copyright) {
        return new Meta(false, "copyright", copyright);
    }

    /**
     * ** 设置重访间隔，如 "7 days"、"2 week"、"2 month"。
     */
    public static Meta getRevisitAfter(String after) {
        return new Meta(false, "revisit-after", after);
    }

    /**
     * ** 设置窗口目标。
     */
    public static Meta getWindowsTarget(String target) {
        return new Meta(false, "windows-target", target);
    }

    /**
     * ** 设置针对搜索引擎的索引方式为 "all"。
     */
    public static Meta getRebots() {
        return getRobots("all");
    }

    /**
     * ** 设置针对搜索引擎(如 Google)的索引方式，可用 "noindex"、"nofollow"、"none" 等。 Robots 值包括："INDEX"、
     * "NOINDEX"、"FOLLOW"、"NOFOLLOW"。
     * 
     */
    public static Meta getRobots(String robot) {
        return new Meta(false, "robots", robot);
    }

    /**
     * ** 设置内容类型。如 "text/html"。
     */
    public static Meta getContentType(String type) {
        return new Meta(true, "content-type", type);
    }

    /**
     * ** 设置编码类型。
     */
    public static Meta getCharset(String charset) {
        return new Meta(true, "charset", charset);
    }

    /**
     * ** 设置内容类型及编码类型。如 "text/html; charset=GBK"。
     */
    public static Meta getContentType(String type, String charset) {
        // Joins type and charset with "; charset=", so "text/html" and "GBK" give
        // content="text/html; charset=GBK".
        return new Meta(true, "content-type", type + "; charset=" + charset);
    }

    /**
     * ** 设置多语言网页。
     */
    public static Meta getLanguage(String language) {
        return new Meta(false, "language", language);
    }

    /**
     * ** 设置页面重载间隔秒数。
     */
    public static Meta getRefresh(int second) {
        return getRefresh(second, null);
    }

    /**
     * ** 设置页面重载间隔秒数及重载地址。
     */
    public static Meta getRefresh(int second, String url) {
        // With a null or empty url the content is the seconds alone, such as "5"; otherwise it is
        // "5; url=/home". The url is not escaped here, but toString escapes the whole value.
        if (StringUtil.isEmpty(url)) {
            return new Meta(true, "refresh", new StringBuilder().append(second).toString());
        } else {
            return new Meta(true, "refresh", new StringBuilder().append(second).append("; url=").append(url)
                    .toString());
        }
    }

    /**
     * ** 设置网页失效时间为 Thursday 17 June 1982 18:18 GMT。
     */
    public static Meta getExpires() {
        // Uses a fixed date string from the past as the expiry value.
        return new Meta(true, "expires", "Thursday 17 June 1982 18:18 GMT");
    }

    /**
     * ** 设置网页失效时间。
     */
    public static Meta getExpires(String date) {
        return new Meta(true, "expires", date);
    }

    /**
     * ** 设置禁用缓存。
     */
    public static Meta getNoCache() {
        return new Meta(true, "cache-control", "no-cache");
    }

    /**
     * ** 设置缓存控制。
     */
    public static Meta getCacheControl(String control) {
        return new Meta(true, "cache-control", control);
    }

    /**
     * ** 获得一个 meta 标签。
     */
    public static Meta getMeta(String key, String value) {
        // The two-argument form always uses name; the three-argument form lets the caller choose.
        return new Meta(false, key, value);
    }

    /**
     * ** 获得一个 meta 标签。
     */
    public static Meta getMeta(boolean isHttpEquiv, String key, String value) {
        return new Meta(isHttpEquiv, key, value);
    }

    /**
     * ** 输出 meta 标签的 HTML 片断内容。
     **/
    @Override
    public String toString() {
        // Gives <meta name="k" content="v"/> or the http-equiv form; getCharset("UTF-8") renders
        // <meta http-equiv="charset" content="UTF-8"/>. A null key or value prints as "null".
        StringBuilder sb = new StringBuilder(32);
        sb.append("<meta ");
        if (isHttpEquiv) {
            sb.append("http-equiv=\"" + escapeAttribute(key) + "\"");
        } else {
            sb.append("name=\"" + escapeAttribute(key) + "\"");
        }
        sb.append(" content=\"" + escapeAttribute(value) + "\"/>");
        return sb.toString();
    }

    /**
     * Escapes & < > " and ' as entities; null returns null.
     */
    private static String escapeAttribute(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
