/*
 * Builds the HTML tr element for one table row. Chained setters collect row attributes. addContent
 * appends TableCell objects, counts the columns they use and records each covered column's rowspan
 * in colRowCount. toString writes the tag with escaped attributes, then each cell's own markup,
 * then filler cells. Rows are created only through getTableRow, which fixes the planned column
 * count (the size of colRowCount) and the real cell count; setRealCellCount can change the real
 * count later, before isFull or toString read it.
 */
package com.talterix.platform.ui;

import com.talterix.platform.util.StringUtil;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * 表格内的"行"定义，用来定义行的属性(行属性不含内容),可以包含表格单元定义，容量可以超过一个表格单元
 */
public class TableRow implements Serializable {

	/** 序列化版本 */
	private static final long serialVersionUID = -5680172592027010655L;

	/**
	 * 行宽度
	 */
	private String width = null;

	/**
	 * 行高度
	 */
	private String height = null;

	/**
	 * 行内文字是否不反卷换行
	 */
	private boolean nowrap = false;

	/**
	 * 行内文字水平对齐方式
	 */
	private String align = null;

	/**
	 * 行内文字垂直对齐方式
	 */
	private String valign = null;

	/**
	 * 表格边框颜色, 只有在table的border="1"才起作用
	 */
	private String borderColor = null;

	/**
	 * 表格背景颜色
	 */
	private String backgroundColor = null;

	/**
	 * 表格背景图
	 */
	private String backgroundImage = null;

	/**
	 * ID Define
	 */
	private String id = null;

	/**
	 * Name Define
	 */
	private String name = null;

	/**
	 * 帮助标题
	 */
	private String title = null;

	/**
	 * 类名
	 */
	String className = null;

	/**
	 * 设置表格样式
	 */
	String style = null;

	/**
	 * JS脚本,可用于处理表格行事件
	 */
	private String script = null;

	/**
	 * TableRow下属的表格单元列表
	 */
	private List content = null;

	/**
	 * 表格单元实际数
	 */
	private int realCellCount = 0;

	/**
	 * 表格单元计划数
	 */
	private int planCellCount = 0;

	/**
	 * 表格单元已用数
	 */
	private int cellCount = 0;

	/**
	 * 各列行覆盖数(为了表格的整齐对称，各列都要有对应的单元)<br>
	 * 用来控制各TableRow的表格相应列的排列
	 */
	private int[] colRowCount;

	/**
	 * TableRow工厂方法
	 */
	protected static TableRow getTableRow(int planCellCount, int realCellCount) {
		// Only way to create a row; both counts pass straight to the constructor, and
		// planCellCount must not be negative because it sizes the colRowCount array.
		return new TableRow(planCellCount, realCellCount);
	}

	/**
	 * 私有无参构造函数,对外只提供工厂方法
	 */
	private TableRow() {

	}

	/**
	 * 表格行构造函数,内部保护,对外只提供工厂方法
	 * 
	 * @param planCellCount
	 *            表格单元计划数,为了让多行同样对齐使用
	 * @param realCellCount
	 *            表格单元实际数,或者是该规格数
	 */
	private TableRow(int planCellCount, int realCellCount) {
		this.planCellCount = planCellCount;
		this.realCellCount = realCellCount;
		// One slot per planned column, all starting at 0; addContent later stores the rowspan of
		// the cell placed in each column.
		this.colRowCount = new int[planCellCount];
	}

	/**
	 * 设置宽度
	 */
	public TableRow setWidth(String width) {
		this.width = width;
		return this;
	}

	/**
	 * 获取宽度
	 */
	public String getWidth() {
		return this.width;
	}

	/**
	 * 设置高度
	 */
	public TableRow setHeight(String height) {
		this.height = height;
		return this;
	}

	/**
	 * 获取高度
	 */
	public String getHeight() {
		return this.height;
	}

	/**
	 * 设置反卷之否.<br>
	 * nowrap
	 */
	public TableRow setNowrap(boolean nowrap) {
		this.nowrap = nowrap;
		return this;
	}

	/**
	 * 获取反卷与否
	 */
	public boolean isNowrap() {
		return this.nowrap;
	}

	/**
	 * 设置内容水平对齐<br>
	 * 可选: NULL, left,center,right.
	 */
	public TableRow setAlign(String align) {
		this.align = align;
		return this;
	}

	/**
	 * 获取内容水平对齐
	 */
	public String getAlign() {
		return this.align;
	}

	/**
	 * 设置内容垂直对齐<br>
	 * 可选: NULL,["top","middle","bottom","baseline"]
	 */
	public TableRow setValign(String valign) {
		this.valign = valign;
		return this;
	}

	/**
	 * 获取内容垂直对齐Align
	 */
	public String getValign(String valign) {
		return this.valign;
	}

	/**
	 * 设置边框颜色,只有在table的border="1"才起作用
	 */
	public TableRow setBorderColor(String borderColor) {
		this.borderColor = borderColor;
		return this;
	}

	/**
	 * 获取边框颜色
	 */
	public String getBorderColor() {
		return this.borderColor;
	}

	/**
	 * 设置背景颜色
	 */
	public TableRow setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	/**
	 * 获取背景颜色
	 */
	public String getBackgroundColor() {
		return this.backgroundColor;
	}

	/**
	 * 设置背景图
	 */
	public TableRow setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
		return this;
	}

	/**
	 * 获取背景图
	 */
	public String getBackgroundImage() {
		return this.backgroundImage;
	}

	/**
	 * 设置ID
	 */
	public TableRow setId(String id) {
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
	 */
	public TableRow setName(String name) {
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
	 * 设置标题
	 */
	public TableRow setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * 获取标题
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * 添加类名,作为CSS样式
	 */
	public TableRow addClass(String className) {
		return this.addClassName(className);
	}

	/**
	 * 添加类名,作为CSS样式
	 */
	public TableRow addClassName(String className) {
		// Class names build up separated by spaces: adding "a" and then "b" yields "a b", while
		// the first name is stored alone.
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
	public TableRow addStyle(String style) {
		// Style pieces are joined with no separator, so each piece must end with its own
		// semicolon, as in "color:red;" followed by "width:5px;".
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
	public TableRow addScript(String script) {
		// Script pieces are also joined directly, with no separator between them.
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
		return script;
	}

	/**
	 * 添加表格单元<br>
	 * 内部处理行覆盖单元数
	 * 
	 * @param cell
	 *            表格单元定义
	 */
	protected TableRow addContent(TableCell cell) {
		// The cell list is created only on the first add, so a row with no cells keeps content
		// null.
		if (content == null) {
			content = new LinkedList();
		}
		content.add(cell);

		// Columns run from the old cellCount up to the new one; only those inside planCellCount
		// get the cell's rowspan. Example: planCellCount 4, cellCount 3 and colspan 2 give
		// cellCount 5, but only column 3 is written, because min(5, 4) is 4.
		int oldCellIndex = cellCount;
		cellCount += cell.getColspan();
		int newCellIndex = Math.min(cellCount, planCellCount);
		for (int i = oldCellIndex; i < newCellIndex; i++) {
			colRowCount[i] = cell.getRowspan();
		}
		return this;
	}

	/**
	 * 判断表格单元定义是否超出规定
	 */
	protected boolean isFull() {
		// A row counts as full once the used columns, colspans included, reach realCellCount, so
		// overshooting also counts as full.
		if (cellCount >= realCellCount) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * 获取行覆盖数,按列值<br>
	 * 用来控制各TableRow的表格相应列的排列
	 */
	protected int[] getColRowCount() {
		return colRowCount;
	}

	/**
	 * 重新设置表格单元实际数,行内容的多少有可能不同,最后整理一下
	 */
	protected TableRow setRealCellCount(int realCellCount) {
		this.realCellCount = realCellCount;
		return this;
	}

	/**
	 * 输出为 HTML 代码
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder(32);
		sb.append("<tr");
		// Each attribute is written only when its value has content, and every value passes
		// through escapeHtml.
		if (StringUtil.size(width) > 0) {
			sb.append(" width=\"" + escapeHtml(width) + "\"");
		}

		if (StringUtil.size(height) > 0) {
			sb.append(" height=\"" + escapeHtml(height) + "\"");
		}

		if (nowrap) {
			sb.append(" nowrap=\"nowrap\"");
		}

		if (StringUtil.size(align) > 0) {
			sb.append(" align=\"" + escapeHtml(align) + "\"");
		}

		if (StringUtil.size(valign) > 0) {
			sb.append(" valign=\"" + escapeHtml(valign) + "\"");
		}

		if (StringUtil.size(borderColor) > 0) {
			sb.append(" borderColor=\"" + escapeHtml(borderColor) + "\"");
		}

		if (StringUtil.size(backgroundColor) > 0) {
			sb.append(" bgColor=\"" + escapeHtml(backgroundColor) + "\"");
		}

		if (StringUtil.size(backgroundImage) > 0) {
			sb.append(" background=\"" + escapeHtml(backgroundImage) + "\"");
		}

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

		if (StringUtil.size(style) > 0) {
			sb.append(" style=\"" + escapeHtml(style) + "\"");
		}

		if (StringUtil.size(script) > 0) {
			// The script is inserted as-is after a space, not escaped, so it must already be valid
			// attribute text.
			sb.append(" " + script);
		}

		sb.append(">");
		// Cells are rendered in the order they were added, each through its own toString.
		int total = StringUtil.size(content);
		for (int i = 0; i < total; i++) {
			TableCell cell = (TableCell) content.get(i);
			sb.append(cell.toString());
		}

		// 不完全的格式，按单元格覆盖的列数补齐
		if (cellCount < realCellCount) {
			// Empty cells fill the row up to realCellCount. Example: realCellCount 5 and cellCount
			// 3 give two extra td cells.
			for (int i = cellCount; i < realCellCount; i++) {
				sb.append("<td>&nbsp;</td>");
			}
		}
		sb.append("</tr>");
		return sb.toString();
	}

	/**
	 * HTML 属性值编码
	 */
	static String escapeHtml(String value) {
		// Replaces the five characters that are special in HTML attribute values, so a"b becomes
		// a&quot;b. Null input returns null.
		if (value == null) {
			return null;
		}
		// The extra 16 characters of capacity leave room for a few entities before the builder has
		// to grow.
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

}
