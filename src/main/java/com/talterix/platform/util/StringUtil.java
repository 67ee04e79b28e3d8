/*
 * Static helpers for strings, arrays and collections: emptiness and size checks that treat null as
 * empty or zero, comparisons and containment tests, default-value formatting, date formatting,
 * literal and fixed-width splitting, joining, option markup, numeric and SQL-keyword checks, URL
 * coding and stack-trace capture. A few base helpers carry the rest: size bounds the loops of the
 * containment and join methods, isSame does their string comparison, and every date formatter
 * funnels into formatDateTime(Date, String), which makes a new SimpleDateFormat per call. The
 * class keeps no mutable state; its shared values are the line separator, the UTF-8 default
 * charset and one precompiled pattern.
 */
package com.talterix.platform.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**********************************************************
 * 
 * 字符串工具类，所有方法对 null 安全，不抛出异常
 *
 **********************************************************/
public final class StringUtil {

    /**
     * 换行符，写文件和生成代码时使用
     */
    public static final String LineSeperator = System.getProperty("line.separator");

    /**
     * 文件及网络读写的默认字符集
     */
    public static final String FileEncoding = "UTF-8";

    /**
     * SQL注入特征
     */
    private static final Pattern SqlPattern = Pattern.compile(
            "'|;|--|/\\*|\\*/|\\b(select|insert|update|delete|drop|truncate|exec|execute|union|declare)\\s",
            Pattern.CASE_INSENSITIVE);

    /**
     * The private constructor stops instantiation; every member is static.
     */
    private StringUtil() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Besides null, only an empty String counts as empty here, so an empty array or collection
     * whose static type is Object is reported as not empty.
     */
    public static boolean isEmpty(Object value) {
        return value == null || (value instanceof String && ((String) value).length() == 0);
    }

    public static boolean isEmpty(Object[] value) {
        return value == null || value.length == 0;
    }

    public static boolean isEmpty(byte[] value) {
        return value == null || value.length == 0;
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    /**
     * Unlike isEmpty, an empty but non-null collection gives false.
     */
    public static boolean isNull(Collection<?> value) {
        return value == null;
    }

    public static boolean isNull(Map<?, ?> value) {
        return value == null;
    }

    public static int size(String value) {
        return value == null ? 0 : value.length();
    }

    public static int size(Object[] value) {
        return value == null ? 0 : value.length;
    }

    public static int size(Collection<?> value) {
        return value == null ? 0 : value.size();
    }

    public static int size(int[] value) {
        return value == null ? 0 : value.length;
    }

    public static int size(boolean[] value) {
        return value == null ? 0 : value.length;
    }

    /**
     * Two nulls count as equal, and a null on one side only gives false; isContainWith(String[],
     * String) relies on this.
     */
    public static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * A null value or prefix gives false; an empty prefix matches any non-null value, as
     * String.startsWith does.
     */
    public static boolean isBeginWith(String value, String prefix) {
        return value != null && prefix != null && value.startsWith(prefix);
    }

    /**
     * 判断 value 中是否包含 key
     */
    public static boolean isContainWith(String value, String key, boolean ignoreCase) {
        if (value == null || key == null) {
            return false;
        }
        if (ignoreCase) {
            // Both sides are lowercased with the default locale before the substring search.
            return value.toLowerCase().contains(key.toLowerCase());
        }
        return value.contains(key);
    }

    /**
     * 判断 value 中是否包含 keys 中的任一项
     */
    public static boolean isContainWith(String value, String[] keys, boolean ignoreCase) {
        // Stops at the first key found; a null or empty keys array gives false because size
        // returns 0, and a null entry is passed over because the single-key overload returns false
        // for it.
        for (int i = 0; i < size(keys); i++) {
            if (isContainWith(value, keys[i], ignoreCase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断数组中是否有与 value 相同的项
     */
    public static boolean isContainWith(String[] ary, String value) {
        // A null entry in ary matches a null value, since isSame treats two nulls as equal.
        for (int i = 0; i < size(ary); i++) {
            if (isSame(ary[i], value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isContainWith(int[] ary, int value) {
        for (int i = 0; i < size(ary); i++) {
            if (ary[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static String format(String value) {
        // Only null is replaced; an empty string comes back unchanged, unlike format(String,
        // String).
        return value == null ? "" : value;
    }

    /**
     * 值为 null 或空串时返回默认值
     */
    public static String format(String value, String defaultValue) {
        // An empty string also falls back, so format("", "n/a") gives "n/a".
        return isEmpty(value) ? defaultValue : value;
    }

    public static Object format(Object value, Object defaultValue) {
        // Only null triggers the default, so an empty string passed as Object is kept.
        return value == null ? defaultValue : value;
    }

    /**
     * 页面输出用，null 为空串，日期为 yyyy-MM-dd HH:mm:ss
     */
    public static String format(Object value) {
        if (value == null) {
            return "";
        }
        // Date is the only type formatted specially; any other value relies on its own toString.
        if (value instanceof Date) {
            return formatDateTime((Date) value, "yyyy-MM-dd HH:mm:ss");
        }
        return value.toString();
    }

    public static String formatDateTime(Date date, String style) {
        // A null date or empty style gives an empty string; style must otherwise be a valid
        // SimpleDateFormat pattern, since the constructor rejects an invalid one with
        // IllegalArgumentException.
        if (date == null || isEmpty(style)) {
            return "";
        }
        // A fresh formatter per call means no SimpleDateFormat instance is shared between threads;
        // it uses the default time zone and locale.
        return new SimpleDateFormat(style).format(date);
    }

    public static String formatDateTime(String style, Date date) {
        // Same result as formatDateTime(Date, String), with the arguments in the other order.
        return formatDateTime(date, style);
    }

    public static String formatDate(Date date) {
        return formatDateTime(date, "yyyy-MM-dd");
    }

    public static String formatTime(Date date) {
        return formatDateTime(date, "HH:mm:ss");
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String getCurrentTime() {
        return formatDateTime(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * 按分隔符（非正则）拆分，保留空项
     */
    public static String[] split(String value, String splitor) {
        return split(value, splitor, false);
    }

    /**
     * 按分隔符（非正则）拆分，保留空项
     * @param isTrim 是否去掉各项两端的空白
     */
    public static String[] split(String value, String splitor, boolean isTrim) {
        // Null or empty input gives an empty array, not an array holding one empty string.
        if (isEmpty(value)) {
            return new String[0];
        }
        // With no separator the whole value is the only item.
        if (isEmpty(splitor)) {
            return new String[] { isTrim ? value.trim() : value };
        }
        List<String> list = new ArrayList<String>();
        int begin = 0;
        int pos;
        // indexOf matches the separator literally, not as a regex, and each search resumes just
        // past the last hit, so adjacent separators yield empty items: split("a,,b", ",") finds
        // commas at 1 and 2 and yields a, "", b.
        while ((pos = value.indexOf(splitor, begin)) > -1) {
            list.add(value.substring(begin, pos));
            begin = pos + splitor.length();
        }
        // The tail after the last separator is always added, so there is one more item than
        // separators and "a," gives a and "".
        list.add(value.substring(begin));
        String[] ary = list.toArray(new String[list.size()]);
        // isTrim is part of the loop condition, so without it the loop body never runs.
        for (int i = 0; isTrim && i < ary.length; i++) {
            ary[i] = ary[i].trim();
        }
        return ary;
    }

    /**
     * 按固定长度拆分，如 split("ff8000", 2) 为 ff、80、00
     */
    public static String[] split(String value, int length) {
        // A length below 1 gives an empty array, like empty input.
        if (isEmpty(value) || length < 1) {
            return new String[0];
        }
        // Ceiling division gives the item count: "ff800" with length 2 gives (5 + 1) / 2 = 3
        // items.
        String[] ary = new String[(value.length() + length - 1) / length];
        for (int i = 0; i < ary.length; i++) {
            // Math.min clips the last item at the end of the value, so the third item of "ff800"
            // is just "0".
            ary[i] = value.substring(i * length, Math.min(value.length(), (i + 1) * length));
        }
        return ary;
    }

    public static String join(Object[] ary, String splitor) {
        return join(ary, splitor, false);
    }

    /**
     * 连接数组各项
     * @param isSkipEmpty 是否跳过 null 及空白项
     */
    public static String join(Object[] ary, String splitor, boolean isSkipEmpty) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(ary); i++) {
            // With isSkipEmpty, null items and items whose toString is blank after trimming are
            // dropped along with their separator.
            if (isSkipEmpty && (ary[i] == null || ary[i].toString().trim().length() == 0)) {
                continue;
            }
            // A separator precedes every item but the first. When skipping, the first item is the
            // first one written; otherwise it is index 0, so a leading empty item still gets a
            // separator after it: join(["", "b"], ",") gives ",b".
            if (sb.length() > 0 || (!isSkipEmpty && i > 0)) {
                // A null splitor becomes an empty string here, so items are then joined directly.
                sb.append(format(splitor));
            }
            // With isSkipEmpty false, a null item is appended as the text "null" by StringBuilder.
            sb.append(ary[i]);
        }
        return sb.toString();
    }

    public static String join(Collection<?> list, String splitor) {
        return join(list, splitor, false);
    }

    public static String join(Collection<?> list, String splitor, boolean isSkipEmpty) {
        // A null collection becomes a null array, which the array overload joins to an empty
        // string.
        return join(list == null ? null : list.toArray(), splitor, isSkipEmpty);
    }

    public static String[] ListToArray(List<String> list) {
        return ListToArray(list, false);
    }

    /**
     * @param isDeleteSame 是否去除重复项
     */
    public static String[] ListToArray(List<String> list, boolean isDeleteSame) {
        if (list == null) {
            return new String[0];
        }
        if (isDeleteSame) {
            // The array is then built from what CollectionUtil.deleteSame returns rather than from
            // the list passed in.
            list = CollectionUtil.deleteSame(list);
        }
        return list.toArray(new String[list.size()]);
    }

    public static String generateOption(String value, String label) {
        return generateOption(value, label, false);
    }

    public static String generateOption(String value, String label, boolean isSelected) {
        // Value and label go into the markup unchanged apart from null becoming empty: ("1", "A",
        // true) gives <option value="1" selected>A</option>.
        return "<option value=\"" + format(value) + "\"" + (isSelected ? " selected" : "") + ">"
                + format(label) + "</option>";
    }

    public static boolean isInt(String value) {
        // Surrounding whitespace is ignored; one optional sign then digits only, so " +12 " passes
        // while "1.0" and "" fail. Only the form is checked, not whether it fits in an int.
        return value != null && value.trim().matches("[-+]?\\d+");
    }

    public static boolean isNumber(String value) {
        // Accepts 12, 12., 12.5 and .5 with an optional sign; a lone "." and exponent forms such
        // as 1e5 fail.
        return value != null && value.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
    }

    /**
     * 不含SQL注入特征时返回 true
     */
    public static boolean isSqlValid(String value) {
        // null counts as valid. A quote, semicolon, comment marker or one of the listed keywords
        // followed by whitespace, in any case, makes a value invalid: "it's" fails, while
        // "selected" passes because select must be followed by whitespace.
        return value == null || !SqlPattern.matcher(value).find();
    }

    public static String encodeUrl(String value) {
        return encodeUrl(value, FileEncoding);
    }

    public static String encodeUrl(String value, String charset) {
        try {
            // null gives an empty string; the form encoding of URLEncoder turns spaces into +.
            return value == null ? "" : URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name returns the input unencoded.
            return value;
        }
    }

    public static String decodeUrl(String value) {
        return decodeUrl(value, FileEncoding);
    }

    public static String decodeUrl(String value, String charset) {
        try {
            return value == null ? "" : URLDecoder.decode(value, charset);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * 取出站点地址，如 http://h:p/a?x 为 http://h:p
     */
    public static String abstractSiteURL(String url) {
        if (url == null) {
            return "";
        }
        int begin = url.indexOf("://");
        int end = url.indexOf('/', begin < 0 ? 0 : begin + 3);
        return end < 0 ? url : url.substring(0, end);
    }

    public static String getStackTrace(Exception e) {
        if (e == null) {
            return "";
        }
        // Captures exactly what printStackTrace would print, causes included; null gives an empty
        // string.
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
