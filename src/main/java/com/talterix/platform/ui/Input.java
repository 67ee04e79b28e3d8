package com.talterix.platform.ui;

import com.talterix.platform.util.StringUtil;

import java.io.Serializable;

/**
 * 输入框各种类型控件封装类
 */
public class Input implements UIControl, Serializable {

	private static final long serialVersionUID = -4784512271235658400L;

	/**
	 * 获取单行文本框
	 * @param name 文本框名称
	 * @return
	 */
	public static Input getTextBox(String name){
		return getTextBox(name, null);
	}

	/**
	 * 获取单行文本框
	 * @param name 文本框名称
	 * @param value 文本框默认值
	 * @return
	 */
	public static Input getTextBox(String name, String value){
		return new Input("text", name, value);
	}

	/**
	 * 获取多行文本框
	 * @param name 文本框名称
	 * @return
	 */
	public static Input getTextArea(String name){
		return getTextArea(name, null);
	}

	/**
	 * 获取多行文本框
	 * @param name 文本框名称
	 * @param value 文本框默认值
	 * @return
	 */
	public static Input getTextArea(String name, String value) {
		return new Input("textarea", name, value);
	}

	/**
	 * 获取密码框
	 * @param name 文本框名称
	 * @return
	 */
	public static Input getPasswordBox(String name) {
		return getPasswordBox(name, null);
	}

	/**
	 * 获取密码框
	 * @param name 文本框名称
	 * @param value 文本框默认值
	 * @return
	 */
	public static Input getPasswordBox(String name, String value) {
		return new Input("password", name, value);
	}

	/**
	 * 获取单选框
	 * @param name 单选框名称
	 * @param value 单选框值
	 * @return
	 */
	public static Input getRadioBox(String name, String value) {
		return getRadioBox(name, value, null, false);
	}

	/**
	 * 获取单选框
	 * @param name 单选框名称
	 * @param value 单选框值
	 * @param isChecked 是否选中
	 * @return
	 */
	public static Input getRadioBox(String name, String value, boolean isChecked) {
		return getRadioBox(name, value, null, isChecked);
	}

	/**
	 * 获取单选框
	 * @param name 单选框名称
	 * @param value 单选框值
	 * @param label 单选框文本标签
	 * @return
	 */
	public static Input getRadioBox(String name, String value, String label) {
		return getRadioBox(name, value, label, false);
	}

	/**
	 * 获取单选框
	 * @param name 单选框名称
	 * @param value 单选框值
	 * @param label 单选框文本标签
	 * @param isChecked 是否选中
	 * @return
	 */
	public static Input getRadioBox(String name, String value, String label, boolean isChecked) {
		return new Input("radio", name, value).setLabel(label).setChecked(isChecked);
	}

	/**
	 * 获取复选框
	 * @param name 复选框名称
	 * @param value 复选框值
	 * @return
	 */
	public static Input getCheckBox(String name, String value) {
		return getCheckBox(name, value, null, false);
	}

	/**
	 * 获取复选框
	 * @param name 复选框名称
	 * @param value 复选框值
	 * @param isChecked 是否选中
	 * @return
	 */
	public static Input getCheckBox(String name, String value, boolean isChecked) {
		return getCheckBox(name, value, null, isChecked);
	}

	/**
	 * 获取复选框
	 * @param name 复选框名称
	 * @param value 复选框值
	 * @param label 复选框文本标签
	 * @return
	 */
	public static Input getCheckBox(String name, String value, String label) {
		return getCheckBox(name, value, label, false);
	}

	/**
	 * 获取复选框
	 * @param name 复选框名称
	 * @param value 复选框值
	 * @param label 复选框文本标签
	 * @param isChecked 是否选中
	 * @return
	 */
	public static Input getCheckBox(String name, String value, String label, boolean isChecked) {
		return new Input("checkbox", name, value).setLabel(label).setChecked(isChecked);
	}

	/**
	 * 获取文件上传框
	 * @param name 文件上传框名称
	 * @return
	 */
	public static Input getFileBox(String name){
		return new Input("file", name, null);
	}

	/**
	 * 获取隐藏域
	 * @param name 隐藏域名称
	 * @return
	 */
	public static Input getHiddenBox(String name) {
		return getHiddenBox(name, null);
	}

	/**
	 * 获取隐藏域
	 * @param name 隐藏域名称
	 * @param value 隐藏域默认值
	 * @return
	 */
	public static Input getHiddenBox(String name, String value) {
		return new Input("hidden", name, value);
	}

	/**
	 * 获取文本按钮
	 * @param name 文本按钮名称
	 * @param value 文本按钮文本
	 * @return
	 */
	public static Input getTextButton(String name, String value){
		return new Input("button", name, value);
	}

	/**
	 * 获取图片按钮
	 * @param name 图片按钮名称
	 * @param src 图片按钮图片路径
	 * @return
	 */
	public static Input getImageButton(String name, String src) {
		return new Input("image", name, src);
	}

	/**
	 * 获取默认的表单提交按钮
	 * @return
	 */
	public static Input getSubmitButton() {
		// A default submit button has no name, so toString writes neither name nor id for it.
		return getSubmitButton(null, "确定");
	}

	/**
	 * 获取表单提交按钮
	 * @param name 提交按钮名称
	 * @param value 提交按钮文本
	 * @return
	 */
	public static Input getSubmitButton(String name, String value) {
		return new Input("submit", name, value);
	}

	/**
	 * 获取默认的表单重置按钮
	 * @return
	 */
	public static Input getResetButton() {
		return getResetButton(null, "重置");
	}

	/**
	 * 获取表单重置按钮
	 * @param name 重置按钮名称
	 * @param value 重置按钮文本
	 * @return
	 */
	public static Input getResetButton(String name, String value) {
		return new Input("reset", name, value);
	}

	private String type;
	private String value;
	private String label;
	private String labelStyle = null;
	private boolean readonly;
	private boolean checked;
	private boolean disabled;
	private boolean autoDisabled;
	private int maxlength;
	private int size;
	private int row;
	private int column;
	private String memo;
	private String defaultValue = "";
	private String id;
	private String name;
	private String title;
	private String className = null;
	private String style = null;
	private String script = null;

	/**
	 * 私有化默认构造函数
	 */
	private Input(){}

	/**
	 * 构造
	 * @param type 输入框类型
	 * @param name 输入框名称
	 * @param value 输入框值
	 */
	private Input(String type, String name, String value) {
		this.type = type;
		// The id starts out equal to the name, so a control built through a factory method gets
		// both attributes unless setId changes it.
		this.id = name;
		this.name = name;
		this.value = value;
	}

	/**
	 * 设置输入框 id
	 * @param id 输入框 id
	 * @return
	 */
	public Input setId(String id){
		this.id = id;
		return this;
	}

	/**
	 * 设置输入框名称
	 * @param name 输入框名称
	 * @return
	 */
	public Input setName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * 设置输入框标题
	 * @param title 输入框标题
	 * @return
	 */
	public Input setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * 设置输入框值
	 * @param value 输入框值
	 * @return
	 */
	public Input setValue(String value) {
		this.value = value;
		return this;
	}

	/**
	 * 设置输入框值
	 * @param value 输入框值
	 * @return
	 */
	public Input setValue(Integer value) {
		// A null Integer leaves the current value unchanged instead of clearing it.
		if (!StringUtil.isEmpty(value)) {
			this.value = value.toString();
		}
		return this;
	}

	/**
	 * 是否只读
	 * @param readonly 是否只读
	 * @return
	 */
	public Input setReadonly(boolean readonly) {
		this.readonly = readonly;
		return this;
	}

	/**
	 * 设置是否选中(单选框、复选框专用)
	 * @param checked 是否选中
	 * @return
	 */
	public Input setChecked(boolean checked) {
		this.checked = checked;
		return this;
	}

	/**
	 * 设置是否禁用
	 * @param disabled 是否禁用
	 * @return
	 */
	public Input setDisabled(boolean disabled) {
		this.disabled = disabled;
		return this;
	}

	/**
	 * 设置是否点击后禁用本按钮
	 * @param auto 是否点击后禁用本按钮
	 * @return
	 */
	public Input setAutoDisabled(boolean auto) {
		// The auto-disable flag is kept only for submit, image and button types; for any other
		// type the call is ignored and the flag stays false.
		if (StringUtil.isSame(this.type, "submit") || StringUtil.isSame(this.type, "image") || StringUtil.isSame(this.type, "button")) {
			this.autoDisabled = auto;
		}
		return this;
	}

	/**
	 * 设置最大输入字符数
	 * @param maxlength 最大输入字符数
	 * @return
	 */
	public Input setMaxlength(int maxlength) {
		// Both the type check and a positive length are required, so zero or a negative number
		// leaves the previous maxlength in place; toString writes the attribute only when it is
		// above zero.
		if (StringUtil.isSame(this.type, "text") && maxlength > 0) {
			this.maxlength = maxlength;
		}
		return this;
	}

	/**
	 * 设置输入框宽度（字符数量）
	 * @param size 输入框宽度（字符数量）
	 * @return
	 */
	public Input setSize(int size) {
		if (StringUtil.isSame(this.type, "text") && size > 0) {
			this.size = size;
		}
		return this;
	}

	/**
	 * 设置输入框高度（字符行数）
	 * @param row 输入框高度（字符行数）
	 * @return
	 */
	public Input setRow(int row) {
		// rows and cols are accepted only on textareas, and size and maxlength only on "text"
		// inputs, which keeps each attribute off tags where it has no meaning.
		if (StringUtil.isSame(this.type, "textarea") && row > 0) {
			this.row = row;
		}
		return this;
	}

	/**
	 * 设置输入框宽度（字符数量）
	 * @param column 输入框宽度（字符数量）
	 * @return
	 */
	public Input setColumn(int column) {
		if (StringUtil.isSame(this.type, "textarea") && column > 0) {
			this.column = column;
		}
		return this;
	}

	/**
	 * 添加 Class 样式
	 * @param className class样式
	 * @return
     */
	public Input addClass(String className){
		return addClassName(className);
	}

	/**
	 * 添加 Class 样式
	 * @param className class样式
	 * @return
	 */
	public Input addClassName(String className) {
		if (StringUtil.isEmpty(this.className)) {
			this.className = className;
		} else {
			// Class names are joined with one space, so adding "a" then "b" gives "a b".
			this.className += " " + className;
		}
		return this;
	}

	/**
	 * 添加 Style 样式
	 * @param style style 样式
	 * @return
	 */
	public Input addStyle(String style) {
		if (StringUtil.isEmpty(this.style)) {
			this.style = style;
		} else {
			// Style fragments are concatenated with no separator, so each fragment should end with
			// its own semicolon, as in "width:10px;" followed by "color:red;".
			this.style += style;
		}
		return this;
	}

	/**
	 * 设置输入框文本标签
	 * @param label 输入框文本标签
	 * @return
     */
	public Input setLabel(String label) {
		this.label = label;
		return this;
	}

	/**
	 * 添加文本标签样式
	 * @param labelStyle 文本标签样式
	 * @return
	 */
	public Input addLabelStyle(String labelStyle) {
		if (StringUtil.isEmpty(this.labelStyle)) {
			this.labelStyle = labelStyle;
		} else {
			this.labelStyle += labelStyle;
		}
		return this;
	}

	/**
	 * 设置说明信息
	 * @param memo 说明信息
	 * @return
	 */
	public Input setMemo(String memo) {
		return setMemo(memo, false);
	}

	/**
	 * 设置说明信息
	 * @param memo 说明信息
	 * @param isInNewLine 说明信息是否显示在新行
	 * @return
	 */
	public Input setMemo(String memo, boolean isInNewLine) {
		if (isInNewLine) {
			// The line break is put before the memo, so the memo renders on a new line after the
			// control and its label.
			this.memo = "<br/>" + memo;
		} else {
			this.memo = memo;
		}
		return this;
	}

	/**
	 * 增加脚本
	 * @param script 脚本代码 示例：addScript(" onclick=\"calendar()\"")
	 * @return
	 */
	public Input addScript(String script) {
		if (StringUtil.isEmpty(this.script)) {
			this.script = script;
		} else {
			// Scripts are concatenated as they are, so each fragment must start with its own
			// leading space, as the on* helpers below do.
			this.script += script;
		}
		return this;
	}

	/**
	 * 设置点击事件
	 * @param script 事件代码
	 * @return
	 */
	public Input onClick(String script) {
		return addScript(" onclick=\"" + script + "\"");
	}

	/**
	 * 设置鼠标滑入事件
	 * @param script 事件代码
	 * @return
	 */
	public Input onMouseOver(String script) {
		return addScript(" onmouseover=\"" + script + "\"");
	}

	/**
	 * 设置鼠标移动事件
	 * @param script 事件代码
	 * @return
	 */
	public Input onMouseMove(String script) {
		return addScript(" onmousemove=\"" + script + "\"");
	}

	/**
	 * 设置鼠标滑出事件
	 * @param script 事件代码
	 * @return
	 */
	public Input onMouseOut(String script) {
		return addScript(" onmouseout=\"" + script + "\"");
	}

	/**
	 * 设置鼠标按下事件
	 * @param script 事件代码
	 * @return
	 */
	public Input onMouseDown(String script) {
		return addScript(" onmousedown=\"" + script + "\"");
	}

	/**
	 * 设置鼠标松起事件
	 * @param script 事件代码
	 * @return
	 */
	public Input onMouseUp(String script) {
		return addScript(" onmouseup=\"" + script + "\"");
	}

	/**
	 * 设置值改变事件
	 * @param script 事件代码
	 * @return
	 */
	public Input onChange(String script) {
		return addScript(" onchange=\"" + script + "\"");
	}

	/**
	 * 设置获得焦点事件
	 * @param script 事件代码
	 * @return
	 */
	public Input onFocus(String script) {
		return addScript(" onfocus=\"" + script + "\"");
	}

	/**
	 * 设置失去焦点事件
	 * @param script 事件代码
	 * @return
	 */
	public Input onBlur(String script) {
		return addScript(" onblur=\"" + script + "\"");
	}

	/**
	 * 设置文本框默认值
	 * @param defaultValue 文本框默认值
	 * @return
	 */
	public Input setDefaultValue(String defaultValue){
		return setDefaultValue(defaultValue,false);
	}
	
	/**
	 * 设置文本框默认值
	 * @param defaultValue 文本框默认值
	 * @param isAutoHidden 获得焦点时是否自动清除默认值
	 * @return
	 */
	public Input setDefaultValue(String defaultValue,boolean isAutoHidden){
		// A null or empty default leaves both the default and the focus and blur handlers
		// unchanged.
		if(StringUtil.isEmpty(defaultValue)){
			return this;
		}
		// Defaults apply only to text, textarea and password types; for any other type the call
		// changes nothing.
		if(StringUtil.isSame(this.type, "text") 
    			||StringUtil.isSame(this.type, "textarea")
    			||StringUtil.isSame(this.type, "password")){
			if(isAutoHidden){
				// The default is escaped twice, in this order: first as a single-quoted JavaScript
				// string literal, then for HTML, because the handler text ends up inside a
				// double-quoted attribute. Reversing the order would let backslashes be added to
				// entity text and break the comparison; skipping the HTML step lets a double quote
				// end the onfocus attribute early.
				String literal = escapeHtml(escapeScriptString(defaultValue));
				// The focus handler clears the box only while it still shows the default, and the
				// blur handler puts the default back only when the box was left empty, so text the
				// user typed is never overwritten.
				this.onFocus("if(this.value=='"+literal+"'){this.value='';}");
				this.onBlur("if(this.value==''){this.value='"+literal+"';}");
			}
			this.defaultValue = defaultValue;
		}
		return this;
	}

	/**
	 * 转换为 HTML 代码
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(64);
		// theValue is the explicit value when StringUtil.format finds one, otherwise the text set
		// through setDefaultValue; defaultValue starts as "" so the value attribute is always
		// written for non-textarea types.
		String theValue = StringUtil.format(this.value, this.defaultValue);
		if (!StringUtil.isEmpty(this.label)) {
			if (!StringUtil.isEmpty(this.labelStyle)) {
				b.append("<label style=\"" + this.labelStyle + "\">");
			} else {
				b.append("<label>");
			}
			// For radio and checkbox the label text follows the control; for every other type it
			// comes first, and both cases share the one enclosing label element.
			if (!StringUtil.isSame(this.type, "radio") && !StringUtil.isSame(this.type, "checkbox")) {
				b.append(escapeHtml(this.label));
			}
		}
		if (StringUtil.isSame(this.type, "textarea")) {
			b.append("<textarea");
		} else {
			b.append("<input type=\"" + this.type + "\"");
		}
		if (!StringUtil.isEmpty(this.name)) {
			b.append(" name=\"" + this.name + "\"");
		}
		if (!StringUtil.isEmpty(this.id)) {
			b.append(" id=\"" + this.id + "\"");
		}
		// Textareas carry their value as element content, written when the tag is closed below,
		// not as an attribute; image buttons reuse the value field as their src.
		if (!StringUtil.isSame(this.type, "textarea")) {
			if (StringUtil.isSame(this.type, "image")) {
				b.append(" src=\"" + escapeHtml(theValue) + "\"");
			} else {
				b.append(" value=\"" + escapeHtml(theValue) + "\"");
			}
		}
		if (this.readonly) {
			b.append(" readonly=\"readonly\"");
		}
		if (this.checked) {
			b.append(" checked=\"checked\"");
		}
		if (this.disabled) {
			b.append(" disabled=\"disabled\"");
		}
		if (this.maxlength > 0) {
			b.append(" maxlength=\"" + this.maxlength + "\"");
		}
		if (this.size > 0) {
			b.append(" size=\"" + this.size + "\"");
		}
		if (this.row > 0) {
			b.append(" rows=\"" + this.row + "\"");
		}
		if (this.column > 0) {
			b.append(" cols=\"" + this.column + "\"");
		}
		if (!StringUtil.isEmpty(this.title)) {
			b.append(" title=\"" + escapeHtml(this.title) + "\"");
		}
		if (!StringUtil.isEmpty(this.className)) {
			// className, style, script, labelStyle, name, id and memo are written without
			// escaping, so callers must pass markup-ready text; only the label, title and value
			// are escaped.
			b.append(" class=\"" + this.className + "\"");
		}
		if (!StringUtil.isEmpty(this.style)) {
			b.append(" style=\"" + this.style + "\"");
		}
		if (!StringUtil.isEmpty(this.script)) {
			// The disabling handler goes into a local copy, so the stored script is unchanged and
			// every call gives the same HTML.
			String theScript = this.script;
			if (this.autoDisabled) {
				if (theScript.indexOf(" onclick=\"") > -1) {
					theScript = theScript.replace(" onclick=\"", " onclick=\"this.disabled=true;");
				} else {
					theScript += " onclick=\"this.disabled=true;\"";
				}
			}
			b.append(" " + theScript);
		} else if (this.autoDisabled) {
			b.append(" onclick=\"this.disabled=true;\"");
		}
		if (StringUtil.isSame(this.type, "textarea")) {
			b.append(">" + escapeHtml(theValue) + "</textarea>");
		} else {
			b.append("/>");
		}
		if (!StringUtil.isEmpty(this.label)) {
			if (StringUtil.isSame(this.type, "radio") || StringUtil.isSame(this.type, "checkbox")) {
				b.append(escapeHtml(this.label));
			}
			b.append("</label>");
		}
		if (!StringUtil.isEmpty(this.memo)) {
			b.append(this.memo);
		}
		return b.toString();
	}

	/**
	 * Null passes through as null, and the five characters that matter inside HTML text and quoted
	 * attributes become entities, so a<"b" becomes a&lt;&quot;b&quot;.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Backslashes are doubled before quotes are escaped; in the other order the backslash added
	 * before each quote would itself be doubled and the quote would end the string. A null
	 * argument throws here.
	 */
	private static String escapeScriptString(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}
}
