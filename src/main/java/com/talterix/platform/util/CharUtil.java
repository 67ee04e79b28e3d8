package com.talterix.platform.util;

/**********************************************************
 * 
 * 字符工具类：全角、繁体字符的判断与转换
 *
 **********************************************************/
public final class CharUtil {

    /**
     * 常用繁体字，与 JT 中同一位置的简体字对应
     */
    private static final String FT = "國們來個說時與為這會對後學還過開關門問間見東車長馬鳥魚"
            + "電話語讀書記發經業頭實點體現處無邊麼樣從當麗飛機場興號進動議論網絡資訊區歡愛"
            + "請謝親聽買賣錢銀貨幣價覺讓給紅綠藍黃風雲氣單雙裡數據庫應該認識師殺戰爭軍舊聞";

    private static final String JT = "国们来个说时与为这会对后学还过开关门问间见东车长马鸟鱼"
            + "电话语读书记发经业头实点体现处无边么样从当丽飞机场兴号进动议论网络资讯区欢爱"
            + "请谢亲听买卖钱银货币价觉让给红绿蓝黄风云气单双里数据库应该认识师杀战争军旧闻";

    private CharUtil() {
    }

    /**
     * 是否双字节宽度的字符（中日韩文字或全角字符），按2个长度计算
     */
    public static boolean isDBC(char c) {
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
                ary[i] = (char) (ary[i] - 0xFEE0);
            }
        }
        return new String(ary);
    }

    /**
     * 是否含繁体字
     */
    public static boolean isContainFTChar(String input) {
        for (int i = 0; i < StringUtil.size(input); i++) {
            if (FT.indexOf(input.charAt(i)) > -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 繁体转简体
     */
    public static String FT2JT(String input) {
        if (input == null) {
            return null;
        }
        char[] ary = input.toCharArray();
        for (int i = 0; i < ary.length; i++) {
            int pos = FT.indexOf(ary[i]);
            if (pos > -1) {
                ary[i] = JT.charAt(pos);
            }
        }
        return new String(ary);
    }
}
