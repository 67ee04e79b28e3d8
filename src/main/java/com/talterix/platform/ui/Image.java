/*
 * Describes an image by source, fallback source, alt text, size and border and renders it as HTML.
 * parse and toParseString convert it to and from a name/value text form joined by caller-chosen
 * separators, and toString picks the tag from the source in use.
 */
package com.talterix.platform.ui;

import com.talterix.platform.util.NumberUtil;
import com.talterix.platform.util.StringUtil;

import java.io.Serializable;

/**
 * 图片，以 img 标记呈现；扩展名为 .swf 时以 Flash 呈现
 */
public class Image implements UIControl, Serializable {

	/** 序列化版本 */
	private static final long serialVersionUID = -2380736530183916032L;

	/**
	 * 图片地址
	 */
	private String source = null;

	/**
	 * 默认图片地址，图片地址为空时使用
	 */
	private String defaultSource = null;

	private String alt = null;
	private String width = null;
	private String height = null;

	/**
	 * 边框宽度，小于0时不输出
	 */
	private int border = -1;

	private Image(String source, String alt) {
		this.source = source;
		this.alt = alt;
	}

	public static Image getImage(String source) {
		return new Image(source, null);
	}

	public static Image getImage(String source, String alt) {
		return new Image(source, alt);
	}

	/**
	 * 解析Image定义
	 * 
	 * @param fieldSplitor
	 *            属性分隔符
	 * @param valueSplitor
	 *            属性值分隔符
	 */
	public static Image parse(String content, String fieldSplitor, String valueSplitor) {
		// Starts from an empty source. Parts with fewer than two pieces and unknown names are
		// skipped, and a repeated name keeps its last value. With separators ";" and "=",
		// "source=a.png;width=20" gives source a.png and width 20.
		Image image = getImage("");
		String[] aryField = StringUtil.split(content, fieldSplitor);
		for (int i = 0; i < StringUtil.size(aryField); i++) {
			String[] aryValue = StringUtil.split(aryField[i], valueSplitor);
			if (StringUtil.size(aryValue) < 2) {
				continue;
			}
			if (StringUtil.isSame(aryValue[0], "source")) {
				image.setSource(aryValue[1]);
			}
			else if (StringUtil.isSame(aryValue[0], "defaultSource")) {
				image.setDefaultSource(aryValue[1]);
			}
			else if (StringUtil.isSame(aryValue[0], "alt")) {
				// Set on the field directly since there is no alt setter.
				image.alt = aryValue[1];
			}
			else if (StringUtil.isSame(aryValue[0], "width")) {
				image.setWidth(aryValue[1]);
			}
			else if (StringUtil.isSame(aryValue[0], "height")) {
				image.setHeight(aryValue[1]);
			}
			else if (StringUtil.isSame(aryValue[0], "border")) {
				// A border is later written out only when this result is 0 or more.
				image.setBorder(NumberUtil.parseInt(aryValue[1]));
			}
		}
		return image;
	}

	public String getAlt() {
		return alt;
	}

	/**
	 * 实际使用的地址：图片地址为空时为默认图片地址
	 */
	private String getSource() {
		return StringUtil.format(source, defaultSource);
	}

	public boolean isFlash() {
		String src = getSource();
		// The extension check ignores case, so .SWF also counts.
		return src != null && src.toLowerCase().endsWith(".swf");
	}

	public Image setSource(String source) {
		this.source = source;
		return this;
	}

	public Image setDefaultSource(String defaultSource) {
		this.defaultSource = defaultSource;
		return this;
	}

	public Image setWidth(String width) {
		this.width = width;
		return this;
	}

	public Image setWidth(int width) {
		return setWidth(String.valueOf(width));
	}

	public Image setHeight(String height) {
		this.height = height;
		return this;
	}

	public Image setHeight(int height) {
		return setHeight(String.valueOf(height));
	}

	public Image setBorder(int border) {
		this.border = border;
		return this;
	}

	/**
	 * 转换为Parse String
	 */
	public String toParseString(String fieldSplitor, String valueSplitor) {
		StringBuilder sb = new StringBuilder(64);
		// Uses the raw source, not the fallback-resolved one, so parse restores both fields
		// separately; a negative border becomes null and is left out like other empty fields.
		String[][] fields = { { "source", source }, { "defaultSource", defaultSource }, { "alt", alt },
				{ "width", width }, { "height", height }, { "border", border > -1 ? String.valueOf(border) : null } };
		for (int i = 0; i < fields.length; i++) {
			if (StringUtil.size(fields[i][1]) > 0) {
				// Fields come out in this fixed order with a separator after each; source a.png
				// and border 0 give "source=a.png;border=0;" before the trailing separator is cut.
				sb.append(fields[i][0] + valueSplitor + fields[i][1] + fieldSplitor);
			}
		}
		if (sb.length() > 0) {
			return sb.substring(0, sb.length() - fieldSplitor.length());
		}
		return "";
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(64);
		String size = (StringUtil.size(width) > 0 ? " width=\"" + Text.escapeHtml(width) + "\"" : "")
				+ (StringUtil.size(height) > 0 ? " height=\"" + Text.escapeHtml(height) + "\"" : "");
		if (isFlash()) {
			// Flash output carries only the source and size; alt and border are not written.
			sb.append("<embed src=\"" + Text.escapeHtml(getSource()) + "\"" + size
					+ " type=\"application/x-shockwave-flash\" wmode=\"transparent\"></embed>");
			return sb.toString();
		}
		sb.append("<img src=\"" + Text.escapeHtml(StringUtil.format(getSource())) + "\"");
		if (StringUtil.size(alt) > 0) {
			sb.append(" alt=\"" + Text.escapeHtml(alt) + "\"");
		}
		sb.append(size);
		// Border 0 is still written, as border="0".
		if (border > -1) {
			sb.append(" border=\"" + border + "\"");
		}
		sb.append("/>");
		return sb.toString();
	}
}
