/*
 * Classifies and converts East Asian text: width checks, full-width to half-width mapping, and
 * Traditional-to-Simplified conversion through one shared ICU Transliterator.
 */
package com.talterix.platform.util;

import com.ibm.icu.text.Transliterator;

/**********************************************************
 * 
 * 字符工具类：全角、繁体字符的判断与转换
 *
 **********************************************************/
public final class CharUtil {

    /**
     * 繁体转简体的转换器（ICU）
     */
    private static final Transliterator FTConverter = Transliterator.getInstance("Traditional-Simplified");

    private CharUtil() {
    }

    /**
     * 是否双字节宽度的字符（中日韩文字或全角字符），按2个长度计算
     */
    public static boolean isDBC(char c) {
        // The ranges cover CJK radicals through unified ideographs, Hangul syllables, CJK
        // compatibility ideographs and forms, and the halfwidth and fullwidth forms block.
        return (c >= '\u2E80' && c <= '\u9FFF') || (c >= '\uAC00' && c <= '\uD7AF')
                || (c >= '\uF900' && c <= '\uFAFF') || (c >= '\uFE30' && c <= '\uFE4F')
                || (c >= '\uFF00' && c <= '\uFFEF');
    }

    /**
     * 是否含全角符号（全角空格及 U+FF01 到 U+FF5E）
     */
    public static boolean isContainQJChar(String input) {
        for (int i = 0; i < StringUtil.size(input); i++) {
            char c = input.charAt(i);
            // Checks exactly the characters QJ2BJ converts, so true means QJ2BJ would change the
            // string.
            if (c == '\u3000' || (c >= '\uFF01' && c <= '\uFF5E')) {
                return true;
            }
        }
        return false;
    }

    /**
     * 全角转半角
     */
    public static String QJ2BJ(String input) {
        if (input == null) {
            return null;
        }
        char[] ary = input.toCharArray();
        for (int i = 0; i < ary.length; i++) {
            if (ary[i] == '\u3000') {
                ary[i] = ' ';
            } else if (ary[i] >= '\uFF01' && ary[i] <= '\uFF5E') {
                // Full-width forms sit 0xFEE0 above ASCII: U+FF21, full-width A, minus 0xFEE0 is
                // U+0041, 'A'.
                ary[i] = (char) (ary[i] - 0xFEE0);
            }
        }
        return new String(ary);
    }

    /**
     * 是否含繁体字（转为简体后有字符改变）
     */
    public static boolean isContainFTChar(String input) {
        // Converts the whole string and compares; null or empty input gives false.
        return !StringUtil.isEmpty(input) && !input.equals(FT2JT(input));
    }

    /**
     * 繁体转简体
     */
    public static String FT2JT(String input) {
        if (input == null) {
            return null;
        }
        return FTConverter.transliterate(input);
    }
}
