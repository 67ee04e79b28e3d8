/*
 * Assembles an HTML page from two buffers. The head buffer collects title, meta, script, style and
 * link elements, and the body buffer collects raw HTML. toString wraps them in html, head and body
 * tags. The title is written at construction and rewritten in place by setTitle, the content-type
 * meta is updated in place when present, and every other call appends in call order.
 */
package com.talterix.platform.ui;

/**
 * ** HTML 对象。
 */
public class Page {

    private StringBuilder head = new StringBuilder(256);
    private StringBuilder body = new StringBuilder(256);

    public static Page getPage(String title) {
        return new Page(title);
    }

    private Page() {

    }

    private Page(String title) {
        // The title element exists from construction on, and setTitle relies on it to find its
        // bounds.
        head.append("<title>" + escapeHtml(title) + "</title>");
    }

    /**
     * Escapes & < > " and ' for both element text and attribute values; null stays null.
     */
    private static String escapeHtml(String value) {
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

    public Page setTitle(String title) {
        // Seven is the length of "<title>", so begin points just past it; a null title becomes the
        // text "null".
        int begin = head.indexOf("<title>") + 7;
        int close = head.indexOf("</title>");
        head.replace(begin, close, String.valueOf(escapeHtml(title)));
        return this;
    }

    public Page setContentType(String contentType) {
        // The search is case-sensitive and matches only the exact form this method appends, so a
        // tag added through addMeta is not found and a second one is appended. 41 is the length of
        // the searched prefix, so only the content value is replaced.
        int begin = head.indexOf("<meta http-equiv=\"Content-Type\" content=\"");
        if (begin > -1) {
            int close = head.indexOf("\" />", begin);
            head.replace(begin + 41, close, String.valueOf(escapeHtml(contentType)));
        } else {
            head.append("<meta http-equiv=\"Content-Type\" content=\"" + escapeHtml(contentType) + "\" />");
        }
        return this;
    }

    public Page setShortcutIcon(String path) {
        head.append("<link rel=\"shortcut icon\" href=\"" + escapeHtml(path) + "\" />");
        return this;
    }

    public Page addScript(String script) {
        // Script and style bodies are inserted unescaped, unlike attribute values.
        head.append("<script type=\"text/javascript\">");
        head.append(script);
        head.append("</script>");
        return this;
    }

    public Page addScriptFile(String src) {
        head.append("<script type=\"text/javascript\" src=\"" + escapeHtml(src) + "\"></script>");
        return this;
    }

    public Page addStyle(String style) {
        head.append("<style type=\"text/css\">");
        head.append(style);
        head.append("</style>");
        return this;
    }

    public Page addStyleFile(String url) {
        head.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + escapeHtml(url) + "\" />");
        return this;
    }

    public Page addMeta(Meta meta) {
        this.head.append(meta.toString());
        return this;
    }

    /**
     * Raw HTML, appended as given.
     */
    public Page addHead(String html) {
        this.head.append(html);
        return this;
    }

    public Page addBody(String html) {
        this.body.append(html);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(256);
        sb.append("<html>");
        sb.append("<head>" + head + "</head>");
        sb.append("<body>" + body + "</body>");
        sb.append("</html>");
        return sb.toString();
    }

    public static void main(String[] args) {
        Page p = getPage("测试");
        System.out.println(p.setContentType("charset=gbk"));
    }
}
