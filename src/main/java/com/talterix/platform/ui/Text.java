/*
 * Renders a piece of text as HTML. The setters record the text, a fallback text, formatting flags,
 * span attributes and a length limit. Most setters that add attributes or styling also turn on
 * useSpanTag or useStyleTag; these flags stay on once set and decide whether toString wraps the
 * text in a span with a style attribute. toString nests the elements as span, strong, heading and
 * then the escaped text, which may be cut to the length limit. toParseString and parse convert the
 * settings to and from a string of key/value pairs, using the same pair of separators in both
 * directions.
 */
package com.talterix.platform.ui;

import com.talterix.platform.util.CharUtil;
import com.talterix.platform.util.NumberUtil;
import com.talterix.platform.util.StringUtil;

import java.io.Serializable;

/**
 * 文字，最简单呈现对象
 */
public class Text implements UIControl, Serializable {

	/** 序列化版本 */
	private static final long serialVersionUID = 5426849888857801663L;

	/**
	 * 文字内容
	 */
	private String word = null;

	/**
	 * 默认文字,设置了默认文字，当文字内容为空时使用默认文字内容
	 */
	private String defaultWord = null;

	/**
	 * 文字加粗，采用STRONG标记
	 */
	private boolean strong = false;

	/**
	 * 文字加粗
	 */
	private boolean bold = false;

	/**
	 * 斜体
	 */
	private boolean italic = false;

	/**
	 * 下划线
	 */
	private boolean underline = false;

	/**
	 * 文字颜色
	 */
	private String color = null;

	/**
	 * 标题<br>
	 * <pre>
	 * 	1 <H1></H1>
	 * 	2 <H2></H2>
	 * 	...
	 * </pre>
	 */
	private int heading = -1;

	/**
	 * 文字大小
	 */
	private String size = null;

	/**
	 * 文字长度，如果设置了长度，会做长度截断处理<br>
	 * -1表示无限制
	 */
	private int length = -1;

	/**
	 * 使用SPAN标记,有些属性设置后，如设定设置了属性id，需要使用SPAN标记来设置
	 */
	private boolean useSpanTag = false;

	/**
	 * 使用样式定义，包括了颜色、大小、加粗等形式的标记
	 */
	private boolean useStyleTag = false;

	/**
	 * 定义文字ID,可以是多行文字都是同一的ID
	 */
	private String id = null;

	/**
	 * 定义文字Name,可以是多行文字都是同一的Name
	 */
	private String name = null;

	/**
	 * 帮助标题
	 */
	private String title = null;

	/**
	 * 类名
	 */
	private String className = null;

	/**
	 * 样式
	 */
	private String style = null;

	/**
	 * JS脚本,可用于处理文字事件
	 */
	private String script = null;

	/**
	 * 文字实例构造函数
	 * 
	 * @return Text实例
	 */
	public static Text getText() {
		// Starts from empty text, no strong tag and heading -1, which toString treats as no
		// heading tag.
		return new Text("", false, -1);
	}

	/**
	 * 文字实例构造函数
	 * 
	 * @param word
	 *            需要格式的文字
	 * @return Text实例
	 */
	public static Text getText(String word) {
		return new Text(word, false, -1);
	}

	/**
	 * 文字实例构造函数
	 * 
	 * @param word
	 *            需要格式的文字
	 * @param strong
	 *            是否粗体
	 * @return Text实例
	 */
	public static Text getText(String word, boolean strong) {
		return new Text(word, strong, -1);
	}

	/**
	 * 文字实例构造函数
	 * 
	 * @param word
	 *            需要格式的文字
	 * @param heading
	 *            HTML HEADING标记
	 * @return Text实例
	 */
	public static Text getText(String word, int heading) {
		return new Text(word, false, heading);
	}

	/**
	 * 文字实例构造函数
	 * 
	 * @param word
	 *            需要格式的文字
	 * @param strong
	 *            是否粗体
	 * @param heading
	 *            HTML HEADING标记
	 * @return Text实例
	 */
	public static Text getText(String word, boolean strong, int heading) {
		return new Text(word, strong, heading);
	}

	/**
	 * 解析Text定义
	 * 
	 * @param content
	 *            Text定义
	 * @return Text实例
	 */
	public static Text parse(String content) {
		// By default, fields are separated by two line separators and a key is separated from its
		// value by one.
		return parse(content, StringUtil.LineSeperator + StringUtil.LineSeperator, StringUtil.LineSeperator);
	}

	/**
	 * 解析Text定义
	 * 
	 * @param content
	 *            Text定义
	 * @param fieldSplitor
	 *            属性分隔符
	 * @param valueSplitor
	 *            属性值分隔符
	 * @return Text实例
	 */
	public static Text parse(String content, String fieldSplitor, String valueSplitor) {
		Text text = Text.getText();
		// Null or empty input returns a plain empty Text instead of failing.
		if (content == null || content.length() == 0) {
			return text;
		}

		// Each field is split into a key at index 0 and a value at index 1. Keys that match no
		// branch are ignored.
		String[] aryField = StringUtil.split(content, fieldSplitor);
		for (int i = 0; i < StringUtil.size(aryField); i++) {
			String[] aryValue = StringUtil.split(aryField[i], valueSplitor);
			if (StringUtil.isSame(aryValue[0], "word")) {
				text.setWord(aryValue[1]);
			}
			else if (StringUtil.isSame(aryValue[0], "defaultWord")) {
				text.setDefaultWord(aryValue[1]);
			}
			else if (StringUtil.isSame(aryValue[0], "strong")) {
				// Flag keys set the flag to true whatever value follows, which matches the "1"
				// that toParseString writes.
				text.setStrong(true);
			}
			else if (StringUtil.isSame(aryValue[0], "bold")) {
				text.setBold(true);
			}
			else if (StringUtil.isSame(aryValue[0], "italic")) {
				text.setItalic(true);
			}
			else if (StringUtil.isSame(aryValue[0], "underline")) {
				text.setUnderline(true);
			}
			else if (StringUtil.isSame(aryValue[0], "color")) {
				text.setColor(aryValue[1]);
			}
			else if (StringUtil.isSame(aryValue[0], "heading")) {
				// Numeric keys are converted with NumberUtil.parseInt before being passed to the
				// setter.
				text.setHeading(NumberUtil.parseInt(aryValue[1]));
			}
			else if (StringUtil.isSame(aryValue[0], "size")) {
				text.setSize(aryValue[1]);
			}
			else if (StringUtil.isSame(aryValue[0], "length")) {
				text.setLength(NumberUtil.parseInt(aryValue[1]));
			}
			else if (StringUtil.isSame(aryValue[0], "className")) {
				// className, style and script add to the current value instead of replacing it, so
				// a repeated key adds its value again.
				text.addClassName(aryValue[1]);
			}
			else if (StringUtil.isSame(aryValue[0], "style")) {
				text.addStyle(aryValue[1]);
			}
			else if (StringUtil.isSame(aryValue[0], "script")) {
				text.addScript(aryValue[1]);
			}
			else if (StringUtil.isSame(aryValue[0], "id")) {
				text.setId(aryValue[1]);
			}
			else if (StringUtil.isSame(aryValue[0], "name")) {
				text.setName(aryValue[1]);
			}
			else if (StringUtil.isSame(aryValue[0], "title")) {
				text.setTitle(aryValue[1]);
			}
		}

		return text;
	}

	/**
	 * 私有无参构造函数,对外只提供工厂方法
	 */
	private Text() {

	}

	/**
	 * 构造函数
	 * 
	 * @param word
	 *            需要格式化的文字
	 * @param strong
	 *            是否粗体
	 * @param heading
	 *            标题
	 */
	private Text(String word, boolean strong, int heading) {
		this.word = word;
		this.strong = strong;
		this.heading = heading;
	}

	/**
	 * 设置需要格式的字符串
	 * 
	 * @param word
	 *            需要格式的字符串
	 * @return 本身
	 */
	public Text setWord(String word) {
		this.word = word;
		return this;
	}

	/**
	 * 取得需要格式的字符串
	 * 
	 * @return 需要格式的字符串
	 */
	public String getWord() {
		return this.word;
	}

	/**
	 * 设置默认格式字符串,如果设置了默认值，输出空值时输出默认值
	 * 
	 * @param defaultWord
	 *            需要格式的字符串
	 * @return 本身
	 */
	public Text setDefaultWord(String defaultWord) {
		this.defaultWord = defaultWord;
		return this;
	}

	/**
	 * 取得默认格式字符串
	 * 
	 * @return 默认格式字符串
	 */
	public String getDefaultWord() {
		return this.defaultWord;
	}

	/**
	 * 设置粗体
	 * 
	 * @param bold
	 *            是否粗体
	 * @return 本身
	 */
	public Text setBold(boolean bold) {
		// The span and style flags only ever turn on. setBold(false) clears bold but keeps any
		// span or style markup that was already enabled.
		useSpanTag = useSpanTag || bold;
		useStyleTag = useStyleTag || bold;
		this.bold = bold;
		return this;
	}

	/**
	 * 是否粗体
	 */
	public boolean isBold() {
		return this.bold;
	}

	/**
	 * 设置斜体
	 * 
	 * @param italic
	 *            是否斜体
	 * @return 本身
	 */
	public Text setItalic(boolean italic) {
		useSpanTag = useSpanTag || italic;
		useStyleTag = useStyleTag || italic;
		this.italic = italic;
		return this;
	}

	/**
	 * 是否斜体
	 * 
	 * @return 是否斜体
	 */
	public boolean isItalic() {
		return this.italic;
	}

	/**
	 * 设置下划线
	 * 
	 * @param underline
	 *            是否下划线
	 * @return 本身
	 */
	public Text setUnderline(boolean underline) {
		useSpanTag = useSpanTag || underline;
		useStyleTag = useStyleTag || underline;
		this.underline = underline;
		return this;
	}

	/**
	 * 是否下划线
	 * 
	 * @return 是否下划线
	 */
	public boolean isUnderline() {
		return this.underline;
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param color
	 *            文字颜色
	 * @return 本文
	 */
	public Text setColor(String color) {
		// An empty color is ignored, so the previous color and flags stay as they were.
		if (!StringUtil.isEmpty(color)) {
			useSpanTag = true;
			useStyleTag = true;
			this.color = color;
		}

		return this;
	}

	/**
	 * 演示：判断颜色
	 * 
	 * <pre>
	 * Text t = Text.getText().setColor(i % 2 == 0, &quot;#000&quot;);
	 * </pre>
	 * 
	 * @param flag
	 *            判断标记值
	 * @param color
	 *            文字颜色
	 * @return 本文
	 */
	public Text setColor(boolean flag, String color) {
		// When flag is false this passes null, which setColor ignores, so any existing color is
		// kept.
		return this.setColor(flag, color, null);
	}

	/**
	 * 设置文字颜色，如果满足条件设置为true颜色，否则设置为false颜色
	 * 
	 * @param flag
	 *            判断标记值
	 * @param trueColor
	 *            文字颜色
	 * @return 本文
	 */
	public Text setColor(boolean flag, String trueColor, String falseColor) {
		if (flag) {
			setColor(trueColor);
		}
		else {
			setColor(falseColor);
		}
		return this;
	}

	/**
	 * 取得颜色
	 * 
	 * @return 颜色
	 */
	public String getColor() {
		return StringUtil.format(this.color);
	}

	/**
	 * 设置字体颜色为红色
	 * 
	 * @return 本文
	 */
	public Text setRed() {
		return setColor("#f00");
	}

	/**
	 * 设置文字大小
	 * 
	 * @param size
	 *            大小，单位可以是'X-SMALL, SMALL, MEDIUM, LARGE, X-LARGE, XX-LARGE '
	 * @return 本文
	 */
	public Text setSize(String size) {
		if (!StringUtil.isEmpty(size)) {
			useSpanTag = true;
			useStyleTag = true;
			this.size = size;
		}
		return this;
	}

	/**
	 * 字体大小
	 */
	public String getSize() {
		return this.size;
	}

	/**
	 * 设置粗体
	 * 
	 * @param strong
	 *            是否粗体
	 * @return 本文
	 */
	public Text setStrong(boolean strong) {
		this.strong = strong;
		return this;
	}

	/**
	 * 是否粗体
	 * 
	 * @return 是否粗体
	 */
	public boolean isStrong() {
		return this.strong;
	}

	/**
	 * 设置标题
	 * 
	 * @param heading
	 *            标题
	 * @return 本文
	 */
	public Text setHeading(int heading) {
		this.heading = heading;
		return this;
	}

	/**
	 * 设置<H1></H1>
	 * 
	 * @param boo
	 *            是否设置H标记
	 * @return 本文
	 */
	public Text setH1(boolean boo) {
		if (boo)
			return this.setHeading(1);
		return this;
	}

	/**
	 * 设置<H2></H2>
	 * 
	 * @param boo
	 *            是否设置H标记
	 * @return 本文
	 */
	public Text setH2(boolean boo) {
		if (boo)
			return this.setHeading(2);
		return this;
	}

	/**
	 * 设置<H3></H3>
	 * 
	 * @param boo
	 *            是否设置H标记
	 * @return 本文
	 */
	public Text setH3(boolean boo) {
		if (boo)
			return this.setHeading(3);
		return this;
	}

	/**
	 * 标题HTML标记<H?></H?>
	 */
	public int getHeading() {
		return this.heading;
	}

	/**
	 * 标题HTML标记<H?></H?>
	 */
	public String getHeadingAsString() {
		return this.heading > 0 ? String.valueOf(this.heading) : "";
	}

	/**
	 * 设置文字长度，如果设置了长度，会做长度截断处理<br>
	 * -1表示无限制
	 */
	public Text setLength(int length) {
		// Negative values are ignored, so the current limit stays in place; 0 is accepted.
		if (length > -1) {
			this.length = length;
		}
		return this;
	}

	/**
	 * 文字长度，如果设置了长度，会做长度截断处理<br>
	 * -1表示无限制
	 */
	public int getLength() {
		return this.length;
	}

	/**
	 * 设置ID
	 * 
	 * @param id
	 *            ID
	 * @return 本文
	 */
	public Text setId(String id) {
		// Setting an id turns on the span even when the id is null. toString then writes the span
		// without an id attribute.
		useSpanTag = true;
		this.id = id;
		return this;
	}

	/**
	 * 获取ID
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * 设置Name
	 * 
	 * @param name
	 *            Name
	 * @return 本文
	 */
	public Text setName(String name) {
		useSpanTag = true;
		this.name = name;
		return this;
	}

	/**
	 * 获取Name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 获取标题
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * 设置标题
	 */
	public Text setTitle(String title) {
		useSpanTag = true;
		this.title = title;
		return this;
	}

	/**
	 * 添加类名,作为CSS样式
	 */
	public Text addClass(String className) {
		return this.addClassName(className);
	}

	/**
	 * 添加类名,作为CSS样式
	 */
	public Text addClassName(String className) {
		useSpanTag = true;
		if (StringUtil.isEmpty(this.className)) {
			this.className = className;
		}
		else {
			this.className = this.className + " " + className;
		}
		return this;
	}

	/**
	 * 获取类名
	 */
	public String getClassName() {
		return this.className;
	}

	/**
	 * 添加样式
	 */
	public Text addStyle(String style) {
		useSpanTag = true;
		useStyleTag = true;
		if (StringUtil.isEmpty(this.style)) {
			this.style = style;
		}
		else {
			this.style = this.style + style;
		}
		return this;
	}

	/**
	 * 返回样式定义
	 */
	public String getStyle() {
		return this.style;
	}

	/**
	 * JAVA SCRIPT脚本内容
	 */
	public Text addScript(String script) {
		useSpanTag = true;
		
		if (StringUtil.isEmpty(this.script)) {
			this.script = script;
		}
		else {
			this.script = this.script + script;
		}
		return this;
	}

	/**
	 * 返回用户定义的JAVA SCRIPT脚本
	 */
	public String getScript() {
		return this.script;
	}

	/**
	 * 是否使用SPAN标记
	 */
	protected boolean isUseSpanTag() {
		return this.useSpanTag;
	}

	/**
	 * 呈现为HTML
	 * 
	 * @return HTML代码
	 */
	public String toString() {
		// If both the text and the fallback are empty, the output is an empty string with no tags
		// at all.
		if (StringUtil.isEmpty(word) && StringUtil.isEmpty(defaultWord)) {
			return "";
		}

		StringBuilder sb = new StringBuilder(16);
		if (useSpanTag) {
			sb.append("<span");

			if (StringUtil.size(id) > 0) {
				sb.append(" id=\"" + escapeHtml(id) + "\"");
			}

			if (StringUtil.size(name) > 0) {
				sb.append(" name=\"" + escapeHtml(name) + "\"");
			}

			if (StringUtil.size(title) > 0) {
				sb.append(" title=\"" + escapeHtml(title) + "\"");
			}

			if (StringUtil.size(className) > 0) {
				sb.append(" class=\"" + escapeHtml(className) + "\"");
			}

			// The style attribute lists the bold, italic, underline, color and size rules first,
			// then the escaped custom style.
			if (useStyleTag) {
				sb.append(" style=\"");

				if (bold) {
					sb.append("font-weight:bold;");
				}

				if (italic) {
					sb.append("font-style:italic;");
				}

				if (underline) {
					sb.append("text-decoration:underline;");
				}

				if (StringUtil.size(color) > 0) {
					sb.append("color:" + escapeHtml(color) + ";");
				}

				if (StringUtil.size(size) > 0) {
					sb.append("font-size:" + escapeHtml(size) + ";");
				}

				if (StringUtil.size(style) > 0) {
					sb.append(escapeHtml(style));
				}
				sb.append("\"");
			}

			// The script is appended verbatim after a space, so it must already be valid attribute
			// text.
			if (StringUtil.size(script) > 0) {
				sb.append(" " + script);
			}

			sb.append(">");
		}

		if (strong) {
			sb.append("<strong>");
		}

		// A heading tag is written only for levels 1 to 7; the closing tag below uses the same
		// test, so the tags always come in pairs.
		if (heading > 0 && heading < 8) {
			sb.append("<h" + heading + ">");
		}

		// The text to show is chosen from word and defaultWord by StringUtil.format.
		String text = StringUtil.format(word, defaultWord);

		// Truncation counts 2 for each character that CharUtil.isDBC reports and 1 for every other
		// character. When the limit is reached, the text is cut and an ellipsis is appended.
		if (text != null && length > -1) {
			int counter = 0; // 计算长度的计数器
			int size = text.length();
			// Strings too short to ever reach the limit are skipped: "ab" with limit 4 gives 4,
			// which is not greater than 4, so the text is left whole.
			if ((size * 2) > length) { // 达到了可以截取的下限
				for (int i = 0; i < size; i++) {
					boolean isDouble = CharUtil.isDBC(text.charAt(i));
					if (isDouble) {
						counter = counter + 2;
					}
					else {
						counter = counter + 1;
					}

					// Example with single-counted characters: "abcdef" with limit 3 hits counter 3
					// at i=2, which is not the last index, so the result is substring(0, 1), "a",
					// followed by the ellipsis.
					if (counter == length) {
						// 刚好等于：已是最后一个字符时，全部显示
						if (i == size - 1) {
							break;
						}
						if (isDouble) {
							text = text.substring(0, i) + "…";
						}
						else {
							text = text.substring(0, Math.max(0, i - 1)) + "…";
						}
						break;
					}
					else if (counter > length) { // 大于了
						text = text.substring(0, Math.max(0, i - 1)) + "…";
						break;
					}
				}
			}
		}

		// Escaping happens after truncation, so entity characters neither count toward the limit
		// nor get cut in half.
		sb.append(escapeHtml(text));

		// Closing tags are written in the reverse order of the opening tags.
		if (heading > 0 && heading < 8) {
			sb.append("</h" + heading + ">");
		}

		if (strong) {
			sb.append("</strong>");
		}

		if (useSpanTag) {
			sb.append("</span>");
		}

		return sb.toString();
	}

	/**
	 * 转换为Parse String
	 */
	public String toParseString() {
		return toParseString(StringUtil.LineSeperator + StringUtil.LineSeperator, StringUtil.LineSeperator);
	}

	/**
	 * 转换为Parse String
	 * 
	 * @param fieldSplitor
	 *            属性分隔符
	 * @param valueSplitor
	 *            属性值分隔符
	 * @return 转换后字符
	 */
	public String toParseString(String fieldSplitor, String valueSplitor) {
		StringBuilder sb = new StringBuilder(32);

		// Pairs are written in a fixed order, and a key appears only when its value is set. parse
		// reads them back in any order.
		if (StringUtil.size(word) > 0) {
			sb.append("word" + valueSplitor + word + fieldSplitor);
		}

		if (StringUtil.size(defaultWord) > 0) {
			sb.append("defaultWord" + valueSplitor + defaultWord + fieldSplitor);
		}

		if (strong) {
			sb.append("strong" + valueSplitor + "1" + fieldSplitor);
		}

		if (bold) {
			sb.append("bold" + valueSplitor + "1" + fieldSplitor);
		}

		if (italic) {
			sb.append("italic" + valueSplitor + "1" + fieldSplitor);
		}

		if (underline) {
			sb.append("underline" + valueSplitor + "1" + fieldSplitor);
		}

		if (StringUtil.size(color) > 0) {
			sb.append("color" + valueSplitor + color + fieldSplitor);
		}

		// As in toString, heading is written only for levels 1 to 7, and length only when it is
		// positive.
		if (heading > 0 && heading < 8) {
			sb.append("heading" + valueSplitor + heading + fieldSplitor);
		}

		if (StringUtil.size(size) > 0) {
			sb.append("size" + valueSplitor + size + fieldSplitor);
		}

		if (length > 0) {
			sb.append("length" + valueSplitor + length + fieldSplitor);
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

		if (StringUtil.size(title) > 0) {
			sb.append("title" + valueSplitor + title + fieldSplitor);
		}

		if (sb.length() > 0) {
			// The trailing field separator is removed. With ";" and "=", the text
			// "word=hi;bold=1;" becomes "word=hi;bold=1".
			return sb.substring(0, sb.length() - fieldSplitor.length());
		}
		return "";
	}

	/**
	 * HTML 编码
	 */
	static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// Same five-character attribute escaping as in TableRow. Null input returns null.
		StringBuilder out = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Small demo that prints a three-character text rendered with a length limit of 6.
	 */
	public static void main(String[] args) {
		Text t = Text.getText("我爱你");
		t.setLength(6);
		System.out.println(t.toString());
	}
}
