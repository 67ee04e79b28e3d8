/*
 * Builds an HTML anchor around either a Text or an Image content object, and writes it to and
 * reads it back from a delimited string. Static factories create a link with its text or image set
 * and its title starting as the text word or image alt. The setters return the same instance so
 * calls chain. toString renders the anchor with escaped attributes. toParseString writes the
 * content section, an object separator, then name/value fields, which parse reads back. The
 * overloads without separator arguments use one, two and three copies of StringUtil.LineSeperator
 * as the value, field and object separators.
 */
package com.talterix.platform.ui;

import com.talterix.platform.util.NumberUtil;
import com.talterix.platform.util.StringUtil;

import java.io.Serializable;

/**
 * ** Link 表示链接的对象。它以文字为内容对象、图片为内容对象展现。
 */
public class Link implements Serializable {
    private static final long serialVersionUID = -7931441327054348320L;

    /**
     * The anchor address; setUrl and setUrlStyle write it, and parse sets it from the url field.
     */
    private String url = null;
    private String defaultUrl = null;
    /**
     * The text factories set this and leave image null, so isTextLink and isImageLink tell the two
     * kinds apart; only the constructor assigns it, so a link keeps the kind it was created with.
     */
    private Text text = null;
    /**
     * The image factories set this and leave text null.
     */
    private Image image = null;
    private String target = null;
    private String rel = null;
    private String rev = null;
    private String id = null;
    private String name = null;
    private String title = null;
    /**
     * Space-separated class list built up by addClassName.
     */
    private String className = null;
    /**
     * Inline style built by plain concatenation in addStyle, with no separator added between
     * pieces.
     */
    private String style = null;
    /**
     * Raw attribute text, such as the onclick pieces from the on* methods, written into the anchor
     * tag unescaped after a space.
     */
    private String script = null;
    /**
     * When true, toString outputs only the content object with no a element around it.
     */
    private boolean noLink = false;

    /**
     * ** 获得文字链接对象。
     */
    public static Link getTextLink() {
        // Empty url and empty text; parseTextLink starts from this so the text branch of parse is
        // taken.
        return getTextLink("", Text.getText(""));
    }

    /**
     * ** 获得文字链接对象。
     */
    public static Link getTextLink(String url, String word) {
        return getTextLink(url, Text.getText(word));
    }

    /**
     * ** 获得文字链接对象。
     */
    public static Link getTextLink(String url, String word, int length) {
        // Sets the Text length before the link is built; setTextLength does the same on an
        // existing link.
        return getTextLink(url, Text.getText(word).setLength(length));
    }

    /**
     * ** 获得文字链接对象。
     */
    public static Link getTextLink(String url, String word, String target) {
        return getTextLink(url, Text.getText(word)).setTarget(target);
    }

    /**
     * ** 获得文字链接对象。
     */
    public static Link getTextLink(String url, Text text) {
        // The title starts as the text word, so the anchor carries a title unless it is changed
        // later; text must be non-null because getWord is called on it.
        return new Link(url, text, null, text.getWord());
    }

    /**
     * ** 获得图片链接对象。
     */
    public static Link getImageLink() {
        // Empty url and empty image source; parseImageLink starts from this so the image branch of
        // parse is taken.
        return getImageLink("", Image.getImage(""));
    }

    /**
     * ** 获得图片链接对象。
     */
    public static Link getImageLink(String url, String source) {
        return getImageLink(url, Image.getImage(source));
    }

    /**
     * ** 获得图片链接对象。
     */
    public static Link getImageLink(String url, String source, String alt) {
        return getImageLink(url, Image.getImage(source, alt));
    }

    /**
     * ** 获得图片链接对象。
     */
    public static Link getImageLink(String url, String source, String alt, String target) {
        return getImageLink(url, Image.getImage(source, alt)).setTarget(target);
    }

    /**
     * ** 获得图片链接对象。
     */
    public static Link getImageLink(String url, Image image) {
        // The title starts as the image alt; image must be non-null because getAlt is called on
        // it.
        return new Link(url, null, image, image.getAlt());
    }

    /**
     * ** 获得文字链接对象。
     **/
    public static Link parseTextLink(String content) {
        Link link = getTextLink();
        return parse(link, content);
    }

    /**
     * ** 获得文字链接对象。
     **/
    public static Link parseTextLink(String content, String objectSplitor, String fieldSplitor, String valueSplitor) {
        Link link = getTextLink();
        return parse(link, content, objectSplitor, fieldSplitor, valueSplitor);
    }

    /**
     * ** 获得图片链接对象。
     **/
    public static Link parseImageLink(String content) {
        Link link = getImageLink();
        return parse(link, content);
    }

    /**
     * ** 获得图片链接对象。
     **/
    public static Link parseImageLink(String content, String objectSplitor, String fieldSplitor, String valueSplitor) {
        Link link = getImageLink();
        return parse(link, content, objectSplitor, fieldSplitor, valueSplitor);
    }

    /**
     * ** 从内容转换生成链接对象。
     **/
    private static Link parse(Link link, String content) {
        // Object, field and value separators are three, two and one line separators, matching
        // toParseString(), so output from one reads back through the other.
        String os = StringUtil.LineSeperator + StringUtil.LineSeperator + StringUtil.LineSeperator;
        String fs = StringUtil.LineSeperator + StringUtil.LineSeperator;
        String vs = StringUtil.LineSeperator;
        return parse(link, content, os, fs, vs);
    }

    /**
     * ** 从内容转换生成链接对象。
     **/
    private static Link parse(Link link, String content, String objectSplitor, String fieldSplitor,
            String valueSplitor) {
        // Null or empty content returns the starting empty link unchanged.
        if (StringUtil.size(content) == 0) {
            return link;
        }

        // The first section is the text or image section and the second holds the link fields.
        // Content with no object separator gives no second element and so no link fields.
        String[] aryObject = StringUtil.split(content, objectSplitor);
        // The kind of the starting link, not the content, decides how section one is read. A
        // non-empty section replaces the link with a new one whose url is empty and whose title
        // comes from the parsed word or alt; a url or title field below then overrides these.
        if (link.isTextLink()) {
            if (StringUtil.size(aryObject[0]) > 0) {
                Text text = Text.parse(aryObject[0], fieldSplitor, valueSplitor);
                link = getTextLink("", text);
            }
        } else if (link.isImageLink()) {
            if (StringUtil.size(aryObject[0]) > 0) {
                Image image = Image.parse(aryObject[0], fieldSplitor, valueSplitor);
                link = getImageLink("", image);
            }
        }

        // Fields are split only after the object split, because the three-separator object
        // boundary contains the two-separator field boundary. With LS as the line separator, the
        // field section url LS /a LS LS target LS _blank gives url /a and target _blank. Unknown
        // names are ignored; a repeated url, title or other set field overwrites the earlier
        // value, while className, style and script accumulate.
        String[] aryField = StringUtil.split(aryObject.length > 1 ? aryObject[1] : null, fieldSplitor);
        for (int i = 0; i < StringUtil.size(aryField); i++) {
            String[] aryValue = StringUtil.split(aryField[i], valueSplitor);
            if (StringUtil.isSame(aryValue[0], "url")) {
                link.setUrl(aryValue[1]);
            } else if (StringUtil.isSame(aryValue[0], "defaultUrl")) {
                link.setDefaultUrl(aryValue[1]);
            } else if (StringUtil.isSame(aryValue[0], "title")) {
                link.setTitle(aryValue[1]);
            } else if (StringUtil.isSame(aryValue[0], "target")) {
                link.setTarget(aryValue[1]);
            } else if (StringUtil.isSame(aryValue[0], "rel")) {
                link.setRel(aryValue[1]);
            } else if (StringUtil.isSame(aryValue[0], "rev")) {
                link.setRev(aryValue[1]);
            } else if (StringUtil.isSame(aryValue[0], "className")) {
                link.addClassName(aryValue[1]);
            } else if (StringUtil.isSame(aryValue[0], "style")) {
                link.addStyle(aryValue[1]);
            } else if (StringUtil.isSame(aryValue[0], "script")) {
                link.addScript(aryValue[1]);
            } else if (StringUtil.isSame(aryValue[0], "id")) {
                link.setId(aryValue[1]);
            } else if (StringUtil.isSame(aryValue[0], "name")) {
                link.setName(aryValue[1]);
            } else if (StringUtil.isSame(aryValue[0], "noLink")) {
                // toParseString always writes true or false here, which NumberUtil.parseBoolean
                // converts back.
                link.setNoLink(NumberUtil.parseBoolean(aryValue[1]));
            }
        }
        return link;
    }

    private Link() {

    }

    /**
     * ** 私有的构造方法。可通过 setDefault 方法来设置默认内容对象。
     */
    private Link(String url, Text text, Image image, String title) {
        // Only the factories call this, each passing one of text and image as non-null and the
        // other as null.
        this.url = url;
        this.text = text;
        this.image = image;
        this.title = title;
    }

    /**
     * ** 先指定超级链接地址。
     */
    public Link setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * ** 先指定超级链接地址。不通过传统的拼字符串的方法构造链接。
     **/
    public Link setUrlStyle(String urlStyle, String[] args) {
        // A null or empty style is rejected; with no arguments the style is used as the url
        // exactly as written.
        if (StringUtil.isEmpty(urlStyle)) {
            throw new IllegalArgumentException("URL 地址样式不能为空！");
        }

        int len = StringUtil.size(args);
        if (len == 0) {
            return setUrl(urlStyle);
        }

        String theUrlStyle = urlStyle;

        // The first "(" decides between plain $n substitution and group mode.
        int beginIndex = theUrlStyle.indexOf("(");
        // Each $n is replaced everywhere by args[n-1]: "/item/$1/$2" with {"7", "x"} becomes
        // "/item/7/x".
        if (beginIndex == -1) {
            for (int i = 0; i < StringUtil.size(args); i++) {
                theUrlStyle = theUrlStyle.replace("$" + (i + 1), args[i]);
            }
            return setUrl(theUrlStyle);
        } else {
            // One slot for each "(", so every group has room whatever the number of arguments. The
            // style must have a ")" after every "(", or substring throws.
            String[] ary = new String[StringUtil.size(StringUtil.split(theUrlStyle, "(")) - 1];
            int counter = 0;
            // The prefix is everything before the first group; the loop collects each group's
            // inner text, and text between a ")" and the next "(" is not kept.
            String prefix = StringUtil.format(theUrlStyle.substring(0, beginIndex));
            int closeIndex = -1;
            while (beginIndex > -1) {
                closeIndex = theUrlStyle.indexOf(")", beginIndex + 1);
                ary[counter] = theUrlStyle.substring(beginIndex + 1, closeIndex);
                counter++;
                beginIndex = theUrlStyle.indexOf("(", closeIndex);
            }
            // The suffix is everything after the last ")".
            String suffix = StringUtil.format(theUrlStyle.substring(closeIndex + 1));
            // Group i is paired with args[i] by position. A group receives only its own $n, and
            // groups without an argument are kept as they are.
            for (int i = 0; i < len && i < counter; i++) {
                // A null or empty argument drops its whole group. For "/list(?page=$1)(&sort=$2)"
                // with {"3", ""}, the groups become "?page=3" and "", placed between the prefix
                // "/list" (passed through StringUtil.format) and an empty suffix.
                if (StringUtil.isEmpty(args[i])) {
                    ary[i] = "";
                } else {
                    ary[i] = ary[i].replace("$" + (i + 1), args[i]);
                }
            }

            // The groups are joined with no separator between the prefix and the suffix.
            String theUrl = prefix + StringUtil.join(ary, "", true) + suffix;
            return setUrl(theUrl);
        }
    }

    /**
     * ** 获取超级链接地址。
     */
    public String getUrl() {
        return url;
    }

    /**
     * ** 为以文字为内容对象链接指定默认超级链接地址。
     */
    public Link setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
        return this;
    }

    /**
     * ** 获取默认超级链接地址。
     */
    public String getDefaultUrl() {
        return defaultUrl;
    }

    /**
     * ** 为以文字为内容对象链接设置链接的打开窗口。
     **/
    public Link setTarget(String target) {
        this.target = target;
        return this;
    }

    /**
     * ** 获取链接的打开窗口。
     **/
    public String getTarget() {
        return target;
    }

    /**
     * ** 为以文字为内容对象链接设置链接的标题说明。
     */
    public Link setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * ** 获取链接的标题说明。
     */
    public String getTitle() {
        return title;
    }

    /**
     * ** 为以文字为内容对象链接指定给链接设置关系值。
     */
    public Link setRel(String relationship) {
        this.rel = relationship;
        return this;
    }

    /**
     * ** 获取链接的关系值。
     */
    public String getRel() {
        return rel;
    }

    /**
     * ** 为以文字为内容对象链接设置反向关系值。
     */
    public Link setRev(String rev) {
        this.rev = rev;
        return this;
    }

    /**
     * ** 获取链接的反向关系值。
     */
    public String getRev() {
        return rev;
    }

    /**
     * ** 为以文字为内容对象链接设置 ID 。
     **/
    public Link setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * ** 获取以文字为内容对象链接的 ID 属性值。
     **/
    public String getId() {
        return id;
    }

    /**
     * ** 为以文字为内容对象链接设置 Name 。
     **/
    public Link setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * ** 获取以文字为内容对象链接的 Name 属性值。
     **/
    public String getName() {
        return name;
    }

    /**
     * ** 为以文字为内容对象链接设置 className 属性值。
     **/
    public Link addClass(String className) {
        return addClassName(className);
    }

    /**
     * ** 为以文字为内容对象链接设置 className 属性值。
     **/
    public Link addClassName(String className) {
        // The first class is stored as given; later ones are joined with one space, so adding "a"
        // then "b" gives "a b".
        if (StringUtil.isEmpty(this.className)) {
            this.className = className;
        } else {
            this.className = this.className + " " + className;
        }
        return this;
    }

    /**
     * ** 为以文字为内容对象链接设置 className 属性值。
     **/
    public Link addClassName(boolean flag, String className) {
        if (flag) {
            return addClassName(className);
        } else {
            return this;
        }
    }

    /**
     * ** 为以文字为内容对象链接设置 className 属性值。
     **/
    public Link addClassName(boolean flag, String classNameIfTrue, String classNameIfFalse) {
        if (flag) {
            return addClassName(classNameIfTrue);
        } else {
            return addClassName(classNameIfFalse);
        }
    }

    /**
     * ** 获取以文字为内容对象链接的 className 属性值。
     **/
    public String getClassName() {
        return className;
    }

    /**
     * ** 为以文字为内容对象链接设置 style 属性值。
     **/
    public Link addStyle(String style) {
        // No separator is inserted, so each piece needs its own semicolon: "color:red;" then
        // "top:0;" gives "color:red;top:0;".
        if (StringUtil.isEmpty(this.style)) {
            this.style = style;
        } else {
            this.style = this.style + style;
        }
        return this;
    }

    /**
     * ** 获取以文字为内容对象链接的 style 属性值。
     **/
    public String getStyle() {
        return style;
    }

    /**
     * ** 为以文字为内容对象链接设置 script 脚本内容。
     **/
    public Link addScript(String script) {
        // Empty pieces are ignored; others are appended directly, so each must carry its own
        // leading space, as the on* methods add.
        if (StringUtil.isEmpty(script)) {
            return this;
        }

        if (StringUtil.isEmpty(this.script)) {
            this.script = script;
        } else {
            this.script = this.script + script;
        }
        return this;
    }

    /**
     * ** 获取以文字为内容对象链接的 script 脚本内容。
     **/
    public String getScript() {
        return script;
    }

    /**
     * ** 获取以文字为内容对象链接的内容。
     */
    public Text getText() {
        return text;
    }

    /**
     * ** 使用文字为内容对象的链接。
     */
    public boolean isTextLink() {
        // True only for links built by the text factories, since text is assigned only in the
        // constructor.
        if (this.text != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * ** 获取以图片为内容对象链接的内容。
     */
    public Image getImage() {
        return image;
    }

    /**
     * ** 使用图片为内容对象的链接。
     */
    public boolean isImageLink() {
        if (this.image != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * ** 为以文字为内容对象链接指定文字内容。
     */
    public Link setText(String word) {
        if (this.text != null) {
            // Changes the title and the word together, keeping the title equal to the text as the
            // factory set it; on an image link nothing changes.
            setTitle(word).text.setWord(word);
        }
        return this;
    }

    /**
     * ** 为以文字为内容对象链接指定默认文字内容。
     */
    public Link setDefaultText(String defaultWord) {
        if (this.text != null) {
            this.text.setDefaultWord(defaultWord);
        }
        return this;
    }

    /**
     * ** 限制链接文字内容的显示长度。
     */
    public Link setTextLength(int length) {
        if (this.text != null) {
            this.text.setLength(length);
        }
        return this;
    }

    /**
     * ** 为以图片为内容对象链接指定图片内容。
     */
    public Link setImage(String source) {
        // The image setters do nothing on a text link, just as the text setters do nothing on an
        // image link.
        if (this.image != null) {
            this.image.setSource(source);
        }
        return this;
    }

    /**
     * ** 为以图片为内容对象链接指定默认图片内容。
     */
    public Link setDefaultImage(String defaultSource) {
        if (this.image != null) {
            this.image.setDefaultSource(defaultSource);
        }
        return this;
    }

    /**
     * ** 为以图片为内容对象链接指定图片宽度。
     */
    public Link setImageWidth(String width) {
        if (this.image != null) {
            this.image.setWidth(width);
        }
        return this;
    }

    /**
     * ** 为以图片为内容对象链接指定图片高度。
     */
    public Link setImageHeight(String height) {
        if (this.image != null) {
            this.image.setHeight(height);
        }
        return this;
    }

    /**
     * ** 为以图片为内容对象链接指定图片大小。
     */
    public Link setImageSize(String width, String height) {
        if (this.image != null) {
            this.image.setWidth(width).setHeight(height);
        }
        return this;
    }

    /**
     * ** 为以图片为内容对象链接指定图片大小。
     */
    public Link setImageSize(int width, int height) {
        if (this.image != null) {
            this.image.setWidth(width).setHeight(height);
        }
        return this;
    }

    /**
     * ** 为以图片为内容对象链接指定边框宽度。
     */
    public Link setImageBorder(int border) {
        if (this.image != null) {
            this.image.setBorder(border);
        }
        return this;
    }

    /**
     * ** 是否不显示 a 链接。只显示内容对象内容。
     **/
    public boolean isNoLink() {
        return noLink;
    }

    /**
     * ** 设置不显示 a 链接。只显示内容对象内容。
     **/
    public Link setNoLink(boolean noLink) {
        this.noLink = noLink;
        return this;
    }

    /**
     * ** 为链接添加 Onclick 响应脚本。
     **/
    public Link onClick(String script) {
        // Wraps the script in onclick="..." with a leading space and adds it through addScript;
        // the script text is inserted as given, and repeated calls append further attributes.
        return addScript(" onclick=\"" + script + "\"");
    }

    /**
     * ** 为链接添加 onmouseover 响应脚本。
     **/
    public Link onMouseOver(String script) {
        return addScript(" onmouseover=\"" + script + "\"");
    }

    /**
     * ** 为链接添加 onmousemove 响应脚本。
     **/
    public Link onMouseMove(String script) {
        return addScript(" onmousemove=\"" + script + "\"");
    }

    /**
     * ** 为链接添加 onmouseout 响应脚本。
     **/
    public Link onMouseOut(String script) {
        return addScript(" onmouseout=\"" + script + "\"");
    }

    /**
     * ** 为链接添加 onmousedown 响应脚本。
     **/
    public Link onMouseDown(String script) {
        return addScript(" onmousedown=\"" + script + "\"");
    }

    /**
     * ** 为链接添加 onmouseup 响应脚本。
     **/
    public Link onMouseUp(String script) {
        return addScript(" onmouseup=\"" + script + "\"");
    }

    /**
     * ** 输出链接的 HTML 片断内容。
     **/
    @Override
    public String toString() {
        // A Flash image renders on its own: url, noLink and every anchor attribute are ignored.
        if (image != null && image.isFlash()) {
            return image.toString();
        }

        StringBuffer sb = new StringBuffer(128);
        // With noLink set, only the content is output and no attributes are rendered.
        if (noLink) {
            if (text != null) {
                sb.append(text.toString());
            }

            if (image != null) {
                sb.append(image.toString());
            }
            return sb.toString();
        }
        // defaultUrl is used when url is null or empty and a defaultUrl is set. If both are null
        // the output is href="null".
        sb.append("<a href=\"" + escapeAttribute(StringUtil.isEmpty(url) && defaultUrl != null ? defaultUrl : url) + "\"");
        // Attributes are written in a fixed order and only when non-empty, each value passed
        // through escapeAttribute; script is appended raw.
        if (StringUtil.size(id) > 0) {
            sb.append(" id=\"" + escapeAttribute(id) + "\"");
        }
        if (StringUtil.size(name) > 0) {
            sb.append(" name=\"" + escapeAttribute(name) + "\"");
        }
        if (StringUtil.size(target) > 0) {
            sb.append(" target=\"" + escapeAttribute(target) + "\"");
        }
        if (StringUtil.size(title) > 0) {
            sb.append(" title=\"" + escapeAttribute(title) + "\"");
        }
        if (StringUtil.size(rel) > 0) {
            sb.append(" rel=\"" + escapeAttribute(rel) + "\"");
        }
        if (StringUtil.size(rev) > 0) {
            sb.append(" rev=\"" + escapeAttribute(rev) + "\"");
        }
        if (StringUtil.size(className) > 0) {
            sb.append(" class=\"" + escapeAttribute(className) + "\"");
        }
        if (StringUtil.size(style) > 0) {
            sb.append(" style=\"" + escapeAttribute(style) + "\"");
        }
        if (StringUtil.size(script) > 0) {
            sb.append(" " + script);
        }
        sb.append(">");
        // Text is written before image, although the factories set only one of them.
        if (text != null) {
            sb.append(text.toString());
        }
        if (image != null) {
            sb.append(image.toString());
        }
        sb.append("</a>");
        return sb.toString();
    }

    /**
     * Replaces & < > " and ' with entities so a value stays inside its quoted attribute; a&b"c
     * becomes a&amp;b&quot;c. Null stays null, which string concatenation prints as "null".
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

    /**
     * The text and image variants share one writer, because the content section is taken from
     * whichever object is set.
     */
    public String toTextLinkParseString() {
        return toParseString();
    }

    public String toTextLinkParseString(String objectSplitor, String fieldSplitor, String valueSplitor) {
        return toParseString(objectSplitor, fieldSplitor, valueSplitor);
    }

    public String toImageLinkParseString() {
        return toParseString();
    }

    public String toImageLinkParseString(String objectSplitor, String fieldSplitor, String valueSplitor) {
        return toParseString(objectSplitor, fieldSplitor, valueSplitor);
    }

    /**
     * ** 输出文字链接对象的解析字符串内容。
     **/
    private String toParseString() {
        // Uses the same separators as parse(Link, String), so the output reads back through the
        // parse methods that take no separators.
        String os = StringUtil.LineSeperator + StringUtil.LineSeperator + StringUtil.LineSeperator;
        String fs = StringUtil.LineSeperator + StringUtil.LineSeperator;
        String vs = StringUtil.LineSeperator;
        return toParseString(os, fs, vs);
    }

    /**
     * ** 输出文字链接对象的解析字符串内容。
     **/
    private String toParseString(String objectSplitor, String fieldSplitor, String valueSplitor) {
        StringBuilder sb = new StringBuilder(128);
        // The content section comes first and is closed by the object separator.
        if (text != null) {
            sb.append(text.toParseString(fieldSplitor, valueSplitor));
            sb.append(objectSplitor);
        } else if (image != null) {
            sb.append(image.toParseString(fieldSplitor, valueSplitor));
            sb.append(objectSplitor);
        }

        // Only non-empty fields are written, in the order url, defaultUrl, title, target, rel,
        // rev, className, style, script, id, name; className, style and script are written as
        // their accumulated strings.
        if (StringUtil.size(url) > 0) {
            sb.append("url" + valueSplitor + url + fieldSplitor);
        }
        if (StringUtil.size(defaultUrl) > 0) {
            sb.append("defaultUrl" + valueSplitor + defaultUrl + fieldSplitor);
        }
        if (StringUtil.size(title) > 0) {
            sb.append("title" + valueSplitor + title + fieldSplitor);
        }
        if (StringUtil.size(target) > 0) {
            sb.append("target" + valueSplitor + target + fieldSplitor);
        }
        if (StringUtil.size(rel) > 0) {
            sb.append("rel" + valueSplitor + rel + fieldSplitor);
        }
        if (StringUtil.size(rev) > 0) {
            sb.append("rev" + valueSplitor + rev + fieldSplitor);
        }
        if (StringUtil.size(className) > 0) {
            sb.append("className" + valueSplitor + className + fieldSplitor);
        }
        if (StringUtil.size(style) > 0) {
            sb.append("style" + valueSplitor + style + fieldSplitor);
        }
        if (StringUtil.size(script) > 0) {
            sb.append("script" + valueSplitor + script + fieldSplitor);
        }

        if (StringUtil.size(id) > 0) {
            sb.append("id" + valueSplitor + id + fieldSplitor);
        }
        if (StringUtil.size(name) > 0) {
            sb.append("name" + valueSplitor + name + fieldSplitor);
        }
        // noLink is always written, so the builder is never empty and the trailing field separator
        // is always cut. With value separator "=" and field separator ";", a link with url /a ends
        // in "url=/a;noLink=false".
        sb.append("noLink" + valueSplitor + (noLink ? "true" : "false") + fieldSplitor);

        if (sb.length() > 0) {
            return sb.substring(0, sb.length() - fieldSplitor.length());
        } else {
            return "";
        }
    }

    /**
     * Builds an image link with a default image and prints its HTML.
     */
    public static void main(String[] args) {
    	Link link=Link.getImageLink("#", "\\r\\n").setDefaultImage("XX");
    	System.out.println(link);
    }
}
