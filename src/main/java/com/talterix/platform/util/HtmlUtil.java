/*
 * Strips tags and entities from HTML strings with regular expressions, and pulls link text or
 * attribute values out of HTML by parsing it as a jsoup body fragment. The link, image and embed
 * helpers all delegate to the six-argument abstractHtmlContent, which builds a selector from the
 * tag, the attribute and optional prefix, midfix and suffix. Empty required input yields an empty
 * string or an empty array rather than an exception.
 */
package com.talterix.platform.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlUtil
{
    private HtmlUtil()
    {};
    
    /**
     * 除去 HTML 字符串中指定的标签
     * @param html
     * @param tag
     * @return 
     */
    public static final String stripTag(String html, String tag)
    {
        // An empty tag also returns "", so the html is discarded rather than passed through
        // unchanged.
        if (StringUtil.isEmpty(html) || StringUtil.isEmpty(tag))
        {
            return "";
        }
        // The first pattern removes opening and closing tags that carry the name; the word
        // boundary keeps a short tag such as "a" from stripping tags like "abbr".
        String regex = "</?" + tag + "\\b[^>]*>";
        // 建立 Pattern 对象
        Pattern pattern = Pattern.compile( regex, Pattern.CASE_INSENSITIVE );
        // 建立 Matcher 对象
        Matcher matcher = pattern.matcher( html );
        // 删除所有匹配的标签
        html = matcher.replaceAll("");

        regex = "<" + tag + "\\b[^>]*/?>";
        // 建立 Pattern 对象
        pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        // 建立 Matcher 对象
        matcher = pattern.matcher(html);
        // 删除所有匹配的标签
        html = matcher.replaceAll("");
        return html;
    }

    /**
     * 取出 HTML 信息中的所以文本信息（替换特殊字符为正常字符）
     * @param html
     * @return 
     */
    public static final String abstractText(String html)
    {
        if (StringUtil.isEmpty(html) )
        {
            return "";
        }
        // Tags are removed before entities are decoded, so escaped markup such as "&lt;b&gt;"
        // survives as the literal text "<b>" instead of being stripped.
        html = html.replaceAll("</?[^>]+>", ""); //剔出<html>的标签  
        // "&nbsp;" becomes a space and only the listed entities are decoded, "&amp;" last.
        html = html.replace("&nbsp;", " ").replace("&ldquo;", "“").replace("&rdquo;", "”");
        html = html.replace("&quot;", "\"").replace("&mdash;", "—").replace("&hellip;", "…");
        // Decoding "&amp;" after "&lt;" keeps "&amp;lt;" as the text "&lt;"; in the other order it
        // would collapse to "<".
        html = html.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        return html;
    }

    public static final String[] abstractLink(String html)
    {
        // The selector requires the attribute, so anchors without href are left out of the result.
        return abstractHtmlContent(html, "a", "href", null, null, null);
    }

    public static final String[] abstractLinkText(String html)
    {
        if (StringUtil.isEmpty(html) )
        {
            return new String[ 0 ];
        }
        // The anchors come back in document order, and text() joins the text of each anchor's
        // descendants, so "<a><b>x</b>y</a>" gives "xy".
        Document doc = Jsoup.parseBodyFragment(html);
        Elements list = doc.getElementsByTag("a");
        int length = StringUtil.size(list);
        String ary[] = new String[ length ];
        Element element = null;
        for ( int i=0; i<length; i++ )
        {
            element = list.get( i );
            ary[ i ] = element.text();
        }
        return ary;
    }

    public static final String[] abstractImage(String html)
    {
        return abstractHtmlContent(html, "img", "src", null, null, null);
    }

    public static final String[] abstractFlash(String html)
    {
        return abstractHtmlContent(html, "embed", "src", null, null, ".swf");
    }

    public static final String[] abstractHtmlContent(String html, String tag, String attribute)
    {
        return abstractHtmlContent(html, tag, attribute, null, null, null);
    }

    /**
     * 取出 HTML 代码中某个标签的内部特定属性值（支持模糊查询，即只要 属性值 包含指定值即可）
     * @param html
     * @param tag
     * @param attribute
     * @param prefix
     * @param midfix
     * @param suffix
     * @return 
     */
    public static final String[] abstractHtmlContent(String html, String tag, String attribute, 
                                                                                        String prefix, String midfix, String suffix)
    {
        
        if (StringUtil.isEmpty(html) || StringUtil.isEmpty(tag) || StringUtil.isEmpty(attribute))
        {
            return new String[0];
        }
        Document doc = Jsoup.parseBodyFragment(html);
        // Without prefix, midfix or suffix the selector is just tag[attribute], for example
        // "a[href]". abstractFlash passes only the suffix ".swf", which gives
        // "embed[src~=(.+).swf$]", where ~= tests the attribute value against the regular
        // expression.
        String selector = tag + "[" + attribute;
        if ( !StringUtil.isEmpty(prefix) || !StringUtil.isEmpty(midfix) || !StringUtil.isEmpty(suffix) )
        {
            // 仅在指定了前、中、后缀文本时才使用正则匹配属性值
            selector += "~=";
            if (!StringUtil.isEmpty(prefix))
            {
                selector += "^" + prefix;
            }
            selector += "(.+)";
            if (!StringUtil.isEmpty(midfix))
            {
                selector += midfix + "(.+)";
            }
            if (!StringUtil.isEmpty(suffix))
            {
                selector += suffix + "$";
            }
        }
        selector += "]";
        Elements list = doc.select(selector);
        // The result holds one attribute value per matched element, in document order.
        String ary[] = new String[StringUtil.size(list)];
        Element element = null;
        for (int i = 0; i < StringUtil.size(list); i++)
        {
            element = list.get(i);
            ary[i] = element.attr(attribute);
        }
        return ary;
    }

    
    public static void main(String[] args) throws Exception
    {
        String s = "<a><img>dd</a>";
        // Prints "dd", the text of the first anchor. With no anchor in the input, the array is
        // empty and indexing [0] throws.
        System.out.println(abstractLinkText(s)[0]);
    }


}
