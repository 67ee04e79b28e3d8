/*
 * Parses text into Date against fixed strict patterns, with a bare time taken as that time today,
 * and offers weekday and null-tolerant comparison helpers.
 */
package com.talterix.platform.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**********************************************************
 * 
 * 日期工具类
 *
 **********************************************************/
public final class DateUtil {

    /**
     * 可解析的日期格式，先长后短
     */
    private static final String[] Styles = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

    /**
     * 只有时间的格式，解析为当天的该时间
     */
    private static final String[] TimeStyles = { "HH:mm:ss", "HH:mm" };

    private DateUtil() {
    }

    /**
     * 当前时间
     */
    public static Date getDate() {
        return new Date();
    }

    /**
     * 解析日期，为空或格式错误时返回 null；只有时间（HH:mm[:ss]）时为当天的该时间
     */
    public static Date parseDate(String value) {
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        // Full date styles are tried first; only when none fits is the value tried as a bare time,
        // then prefixed with today's StringUtil.formatDate and parsed again, so "09:30" becomes
        // today at 09:30.
        value = value.trim();
        Date date = parse(value, Styles);
        if (date == null && parse(value, TimeStyles) != null) {
            date = parse(StringUtil.formatDate(getDate()) + " " + value, Styles);
        }
        return date;
    }

    public static Date parseDate(String value, Date defaultValue) {
        Date date = parseDate(value);
        return date == null ? defaultValue : date;
    }

    public static Date parseDate(long time) {
        return new Date(time);
    }

    private static Date parse(String value, String[] styles) {
        for (int i = 0; i < styles.length; i++) {
            // A new formatter per attempt, since SimpleDateFormat keeps parsing state and is not
            // thread-safe.
            SimpleDateFormat format = new SimpleDateFormat(styles[i]);
            // Strict mode rejects out-of-range fields such as month 13 instead of rolling them
            // over.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            // The whole value must be consumed, so trailing text makes this style fail instead of
            // being ignored.
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * 今天是星期几：1 为星期一 …… 7 为星期日
     */
    public static int getDayOfWeek() {
        return getDayOfWeek(getDate());
    }

    /**
     * 星期几：1 为星期一 …… 7 为星期日
     */
    public static int getDayOfWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        // Calendar numbers Sunday 1 through Saturday 7; minus one gives Monday 1 and Sunday 0,
        // which maps to 7.
        return day == 0 ? 7 : day;
    }

    public static boolean isBefore(Date a, Date b) {
        return a != null && b != null && a.before(b);
    }

    public static boolean isSame(Date a, Date b) {
        // Two nulls count as the same and one null does not; otherwise the millisecond values are
        // compared.
        return a == null ? b == null : b != null && a.getTime() == b.getTime();
    }
}
