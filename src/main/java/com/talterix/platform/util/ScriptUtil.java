/*
 * Builds inline script blocks that show an alert or confirm dialog and then go back or navigate.
 */
package com.talterix.platform.util;

/**********************************************************
 * 
 * 页面脚本工具类
 *
 **********************************************************/
public final class ScriptUtil {

    private ScriptUtil() {
    }

    /**
     * 弹出提示后执行动作
     * @param message 提示消息
     * @param action  "back" 为返回上一页，否则为转向的地址
     */
    public static String alert(String message, String action) {
        return "<script type=\"text/javascript\">alert('" + escape(message) + "');" + getAction(action)
                + "</script>";
    }

    /**
     * 弹出确认框，按确定和取消分别执行动作
     */
    public static String confirm(String message, String okAction, String cancelAction) {
        return "<script type=\"text/javascript\">if(confirm('" + escape(message) + "')){" + getAction(okAction)
                + "}else{" + getAction(cancelAction) + "}</script>";
    }

    /**
     * Empty gives no step, "back" in any case goes back in history, and anything else becomes the
     * target address.
     */
    private static String getAction(String action) {
        if (StringUtil.isEmpty(action)) {
            return "";
        }
        if (StringUtil.isSameIgnoreCase(action, "back")) {
            return "history.back();";
        }
        return "location.href='" + escape(action) + "';";
    }

    private static String escape(String value) {
        // Quotes, line breaks and "</" are escaped so the text stays inside its single-quoted
        // string and does not end the script element early.
        return StringUtil.format(value).replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n")
                .replace("</", "<\\/");
    }
}
