/*
 * Static helpers for console output and for pausing the current thread a random time.
 */
package com.talterix.platform.util;

/**********************************************************
 * 
 * 系统工具类
 *
 **********************************************************/
public final class SystemUtil {

    private SystemUtil() {
    }

    public static void println(Object[] ary) {
        for (int i = 0; i < StringUtil.size(ary); i++) {
            System.out.println(ary[i]);
        }
    }

    public static void println(boolean value) {
        System.out.println(value);
    }

    /**
     * 随机休眠 min 到 max 毫秒
     */
    public static void sleep(int min, int max) {
        try {
            // Adds a random offset in [0, max - min) to min, so sleep(100, 300) waits 100 to under
            // 300 ms; when max is not above min it waits exactly min, which must not be negative.
            Thread.sleep(min + (max > min ? (long) (Math.random() * (max - min)) : 0));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
