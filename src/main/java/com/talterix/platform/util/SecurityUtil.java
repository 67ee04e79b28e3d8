/*
 * Turns strings into Base64 of their UTF-8 bytes and back, for values kept in cookies.
 */
package com.talterix.platform.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**********************************************************
 * 
 * 加解密工具类，用于编码存入Cookie的值
 *
 **********************************************************/
public final class SecurityUtil {

    private SecurityUtil() {
    }

    /**
     * 编码，可由 decode 还原；null 为空串
     */
    public static String encode(String input) {
        // null becomes "", and decode("") gives "", so a round trip turns null into an empty
        // string.
        return base64encode(input);
    }

    /**
     * 还原 encode 的结果，格式错误时返回 null
     */
    public static String decode(String input) {
        if (input == null) {
            return null;
        }
        try {
            // Surrounding whitespace is trimmed first; input that is not valid Base64 gives null.
            return new String(Base64.getDecoder().decode(input.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String base64encode(String input) {
        if (input == null) {
            return "";
        }
        return Base64.getEncoder().encodeToString(input.getBytes(StandardCharsets.UTF_8));
    }
}
