/*
 * Holds one HTML table cell: its content plus optional size, alignment, colour, span and identity
 * attributes, set through chained setters that return the same instance. toString writes a td
 * element. Each text attribute value is passed through TableRow.escapeHtml, while content and
 * script go in unchanged. Instances come only from the getTableCell factories, and Table wraps
 * each added value in one of these.
 */
package com.talterix.platform.ui;

import com.talterix.platform.util.StringUtil;

import java.io.Serializable;

public class TableCell implements Serializable {
	private static final long serialVersionUID = 2870429807978963997L;
	
	private String width = null;
	private String height = null;
	
	private boolean nowrap = false;
	
	private String align = null;
	private String valign = null;
	private String borderColor = null;
	private String backgroundColor = null;
	private String backgroundImage = null;
	
	/**
	 * Spans start at 1 and the setters only accept values above 1, so a span can be raised but not
	 * set back to 1; toString writes the attribute only when it is above 1.
	 */
	private int colspan = 1;
	private int rowspan = 1;
	
	private String id = null;
	private String name = null;
	private String title = null;
	private String className = null;
	private String style = null;
	private String script = null;
	
	private String content = null;
		
	public static TableCell getTableCell() {
		return new TableCell(null,null,null);
	}
	
	public static TableCell getTableCell(String content) {
		return new TableCell(content,null,null);
	}
	
	public static TableCell getTableCell(String content, String width) {
		return new TableCell(content,width,null);
	}
	
	public static TableCell getTableCell(String content,String width, String height) {
		return new TableCell(content,width,height);
	}
	
	private TableCell() {
		// do nothing.
	}
	
	/**
	 * Any argument may be null: null content renders an empty td, and null sizes are left out.
	 */
	private TableCell(String content, String width, String height) {
		this.content = content;
		this.width = width;
		this.height = height;
	}
	
	public TableCell setWidth(String width) {
		this.width = width;
		return this;
	}
	
	public String getWidth() {
		return this.width;
	}
	
	public TableCell setHeight(String height) {
		this.height = height;
		return this;
	}
	
	public String getHeight() {
		return this.height;
	}
	
	public TableCell setNoWrap(boolean nowrap) {
		this.nowrap = nowrap;
		return this;
	}
	
	public boolean isNoWrap() {
		return this.nowrap;
	}
	
	public TableCell setAlign(String align) {
		this.align = align;
		return this;
	}
	
	public String getAlign() {
		return this.align;
	}
	
	public TableCell setValign(String valign) {
		this.valign = valign;
		return this;
	}
	
	public String getValign(String valign) {
		return this.valign;
	}
	
	public TableCell setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}
	
	public String getBackgroundColor() {
		return this.backgroundColor;
	}
	
	public TableCell setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
		return this;
	}
	
	public String getBackgroundImage() {
		return this.backgroundImage;
	}
	
	public TableCell setBorderColor(String borderColor) {
		this.borderColor = borderColor;
		return this;
	}
	
	public String getBorderColor() {
		return this.borderColor;
	}
	
	/**
	 * Table.addContent passes 0 when no span is wanted; that and 1 leave the current value
	 * untouched.
	 */
	public TableCell setColspan(int colspan) {
		if (colspan > 1) {
			this.colspan = colspan;
		}
		return this;
	}
	
	public int getColspan() {
		return this.colspan;
	}
	
	public TableCell setRowspan(int rowspan) {
		if (rowspan > 1) {
			this.rowspan = rowspan;
		}
		return this;
	}
	
	public int getRowspan() {
		return this.rowspan;
	}
	
	public TableCell setId(String id) {
		this.id = id;
		return this;
	}

	public String getId() {
		return this.id;
	}

	public TableCell setName(String name) {
		this.name = name;
		return this;
	}

	public String getName() {
		return this.name;
	}

	public TableCell setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return this.title;
	}

	public TableCell addClass(String className) {
		return addClassName(className);
	}
	
	/**
	 * Class names are joined with a single space; the first call on an empty value just stores the
	 * name.
	 */
	public TableCell addClassName(String className) {
		if (StringUtil.isEmpty(this.className)){
			this.className = className;
		} else {
			this.className = this.className + " " + className;
		}
		return this;
	}

	public String getClassName() {
		return this.className;
	}

	/**
	 * Style pieces are appended with no separator, so each should end in its own semicolon.
	 */
	public TableCell addStyle(String style) {
		if (StringUtil.isEmpty(this.style)){
			this.style = style;
		} else {
			this.style = this.style + style;
		}
		return this;
	}

	public String getStyle() {
		return this.style;
	}

	/**
	 * Script text is raw attribute markup written after a space in toString, so
	 * addScript("onclick=\"go()\"") alone renders as <td onclick="go()">.
	 */
	public TableCell addScript(String script) {
		if (StringUtil.isEmpty(this.script)){
			this.script = script;
		} else {
			this.script = this.script + script;
		}
		return this;
	}

	public String getScript() {
		return script;
	}
	
	public TableCell setCotent(String content) {
		return setContent(content);
	}

	/**
	 * The value must not be null, because its toString becomes the content; any object is accepted
	 * and stored as text.
	 */
	public TableCell setContent(Object object) {
		this.content = object.toString();
		return this;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(32);
		sb.append("<td");
		
		// Each text attribute is written only when StringUtil.size reports a positive length for
		// it.
		if (StringUtil.size(this.width) > 0) {
			sb.append(" width=\"" + TableRow.escapeHtml(this.width) + "\"");
		}
		
		if (StringUtil.size(this.height) > 0) {
			sb.append(" height=\"" + TableRow.escapeHtml(this.height) + "\"");
		}
		
		if (this.nowrap) {
			sb.append(" nowrap=\"nowrap\"");
		}
		
		if (StringUtil.size(this.align) > 0) {
			sb.append(" align=\"" + TableRow.escapeHtml(this.align) + "\"");
		}
		
		if (StringUtil.size(this.valign) > 0) {
			sb.append(" valign=\"" + TableRow.escapeHtml(this.valign) + "\"");
		}
		
		if (StringUtil.size(this.borderColor) > 0) {
			sb.append(" borderColor=\"" + TableRow.escapeHtml(this.borderColor) + "\"");
		}
		
		if (StringUtil.size(this.backgroundColor) > 0) {
			sb.append(" bgColor=\"" + TableRow.escapeHtml(this.backgroundColor) + "\"");
		}
		
		if (StringUtil.size(this.backgroundImage) > 0) {
			sb.append(" background=\"" + TableRow.escapeHtml(this.backgroundImage) + "\"");
		}
		
		if (this.colspan > 1) {
			sb.append(" colspan=\"" + this.colspan  + "\"");
		}
		
		if (this.rowspan > 1) {
			sb.append(" rowspan=\"" + this.rowspan  + "\"");
		}
		if (StringUtil.size(this.id) > 0) {
			sb.append(" id=\"" + TableRow.escapeHtml(this.id) + "\"");
		}
		if (StringUtil.size(this.name) > 0) {
			sb.append(" name=\"" + TableRow.escapeHtml(this.name) + "\"");
		}
		if (StringUtil.size(this.title) > 0) {
			sb.append(" title=\"" + TableRow.escapeHtml(this.title) + "\"");
		}
		if (StringUtil.size(this.className) > 0) {
			sb.append(" class=\"" + TableRow.escapeHtml(this.className) + "\"");
		}
		if (StringUtil.size(this.style) > 0) {
			sb.append(" style=\"" + TableRow.escapeHtml(this.style) + "\"");
		}
		// Appended without escaping, since it already holds complete attribute markup such as
		// onclick="...".
		if (StringUtil.size(this.script) > 0) {
			sb.append(" " + this.script);
		}
		sb.append(">");
		
		// Content is appended as given rather than escaped, so markup works inside the cell.
		// Table's padding relies on this for "&nbsp;" to render as a non-breaking space.
		if (this.content != null) {
			sb.append(this.content);
		}
		sb.append("</td>");
		return sb.toString();
	}
}
