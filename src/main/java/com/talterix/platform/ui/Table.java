/*
 * Lays out an HTML table with fixed row and column counts and renders it as a string. Cells are
 * fed in reading order through the addContent overloads, which wrap values in TableCell objects
 * and hand them to the current TableRow. When that row reports full, the table moves to the next
 * row and works out how many real cells it holds, given columns still covered by rowspans from
 * above. toString pads the remaining slots with non-breaking spaces, then writes the rows with
 * optional alternating class, style and background colour.
 */
package com.talterix.platform.ui;

import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.StringUtil;

import java.io.IOException;
import java.io.Serializable;

public class Table implements Serializable {
	private static final long serialVersionUID = -8843024710484629555L;
	
	private int rowCount = 0;
	private int colCount = 0;
	
	private int cellSpacing = 0;
	private int cellPadding = 0;
	
	private String width = null;
	private String height = null;
	
	private int border = 0;
	private String borderColor = null;
	private String backgroundColor = null;
	private String backgroundImage = null;
	
	private String align = null;
	
	private String id = null;
	private String name = null;
	private String title = null;
	private String className = null;
	private String style = null;
	private String script = null;
	
	/**
	 * cellCount is rowCount * colCount, the size of the grid. cellIndex adds each cell's colspan
	 * and is clamped to whole rows, so cellCount - cellIndex is the padding toString still has to
	 * add.
	 */
	private int cellCount = 0;
	private int cellIndex = 0;
		
	/**
	 * Allocated at full length, but only row 0 exists at first; a later row is created when the
	 * row before it fills or when getTableRow asks for it.
	 */
	private TableRow[] rows = null;
	private int rowIndex = 0;
	/**
	 * Per-column running total of the counts that each completed row reports, used to find columns
	 * still taken by a rowspan.
	 */
	private int[] colRowCount;
	
	private boolean isToggleRowBackgroundColor = false;
	private boolean isToggleRowStyle = false;
	private boolean isToggleRowClass = false;
	
	private String[] toggleRowBackgroundColor = null;
	private String[] toggleRowStyle = null;
	private String[] toggleRowClass = null;
		
	public static Table getTable(int rowCount, int colCount) {
		return Table.getTable(rowCount,colCount,null,null);
	}
	
	public static Table getTable(int rowCount, int colCount, String width) {
		return Table.getTable(rowCount,colCount,width,null);
	}
	
	public static Table getTable(int rowCount, int colCount, String width, String height) {
		// Rejects empty grids, since the constructor writes rows[0] and needs at least one row and
		// column.
		if (rowCount < 1 || colCount < 1) {
			throw new IllegalArgumentException("行数和列数必须大于 0 ！");
		}
		return new Table(rowCount,colCount,width,height);
	}
	
	private Table() {
		// do nothing.
	}
	
	private Table(int rowCount, int colCount, String width, String height) {
		this.rowCount = rowCount;
		this.colCount = colCount;
		this.width = width;
		this.height = height;
		this.cellCount = this.rowCount * this.colCount;
		this.cellIndex = 0;
		this.rows = new TableRow[this.rowCount];
		this.rows[0] = TableRow.getTableRow(this.colCount,this.colCount);
		this.colRowCount = new int[this.colCount];
	}
	
	protected Table setRowCount(int rowCount) {
		this.rowCount = rowCount;
		return this;
	}
	
	public int getRowCount() {
		return this.rowCount;
	}
	
	protected Table setColCount(int colCount) {
		this.colCount = colCount;
		return this;
	}
	
	public int getColCount() {
		return this.colCount;
	}
	
	public Table setCellPadding(int cellPadding) {
		this.cellPadding = cellPadding;
		return this;
	}
	
	public int getCellPadding() {
		return this.cellPadding;
	}
	
	public Table setCellSpacing(int cellSpacing) {
		this.cellSpacing = cellSpacing;
		return this;
	}
	
	public int getCellSpacing() {
		return this.cellSpacing;
	}
	
	public Table setBorder(int border) {
		this.border = border;
		return this;
	}
	
	public int getBorder() {
		return this.border;
	}

	/**
	 * A negative border gives an empty string; zero or more gives its digits.
	 */
	public String getBorderAsString() {
		return border > -1 ? String.valueOf(border) : "";
	}
	
	public Table setBorderColor(String borderColor) {
		this.borderColor = borderColor;
		return this;
	}
	
	public String getBorderColor() {
		return this.borderColor;
	}
	
	public Table setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}
	
	public String getBackgroundColor() {
		return this.backgroundColor;
	}
	
	public Table setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
		return this;
	}
	
	public String getBackgroundImage() {
		return this.backgroundImage;
	}
	
	public Table setAlign(String align) {
		this.align = align;
		return this;
	}
	
	public String getAlign() {
		return this.align;
	}
	
	public Table setWidth(String width) {
		this.width = width;
		return this;
	}
	
	public String getWidth() {
		return this.width;
	}
	
	public Table setHeight(String height) {
		this.height = height;
		return this;
	}
	
	public String getHeight() {
		return this.height;
	}
	
	public Table setId(String id) {
		this.id = id;
		return this;
	}

	public String getId() {
		return this.id;
	}

	public Table setName(String name) {
		this.name = name;
		return this;
	}

	public String getName() {
		return this.name;
	}

	public Table setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return this.title;
	}

	public Table addClass(String className) {
		return addClassName(className);
	}
	
	public Table addClassName(String className) {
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

	public Table addStyle(String style) {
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

	public Table addScript(String script) {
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
	
	public Table addCotent(String content) {
		return addContent(content,null,null,0,0);
	}
	
	public Table addCotent(String content,int colspan,int rowspan) {
		return addContent(content,null,null,colspan,rowspan);
	}
	
	public Table addContent(Object object) {
		return addContent(object,null,null,0,0);
	}
	
	public Table addContent(Object object,int colspan,int rowspan) {
		return addContent(object,null,null,colspan,rowspan);
	}
	
	public Table addContent(Object object, String width) {
		return addContent(object,width,null,0,0);
	}
	
	public Table addContent(Object object,String width, String height) {
		return addContent(object,width,height,0,0);
	}
	
	/**
	 * object must not be null, since its toString becomes the cell content. Span values of 0 or 1
	 * leave the cell's default span of 1.
	 */
	public Table addContent(Object object,String width,String height,int colspan,int rowspan) {
		TableCell tc = TableCell.getTableCell(object.toString(),width,height);
		tc.setColspan(colspan).setRowspan(rowspan);
		return addContent(tc);
	}
	
	public Table addContent(TableCell cell) {
		// Once every row is filled, further cells are ignored; this also absorbs any surplus
		// padding calls from toString.
		if (this.rowIndex >= this.rowCount) {
			return this;
		}
		this.cellIndex = this.cellIndex + cell.getColspan();		
		this.rows[rowIndex].addContent(cell);
		if (this.rows[rowIndex].isFull()) {
			// A colspan that overruns the row would push cellIndex past the row's end. Clamping to
			// colCount * (rowIndex + 1) keeps it on a whole-row boundary: with 3 columns, it is at
			// most 3 after row 0.
			this.cellIndex = Math.min(this.cellIndex, (this.colCount * (this.rowIndex + 1)));
			int[] theColRowCount = this.rows[rowIndex].getColRowCount();
			int theNewRowColCount = this.colCount;
			// Each column's total is compared with the number of rows completed. A larger total
			// marks the column as still taken in the next row, which then gets one real cell
			// fewer. Example: 3 columns, and row 0 reports 2 for column 0 and 1 for the others.
			// The totals 2,1,1 are set against 1 completed row, so row 1 holds 2 cells.
			for (int i=0;i<this.colCount;i++) {
				this.colRowCount[i] = this.colRowCount[i] + theColRowCount[i];
				if (this.colRowCount[i] > this.rowIndex + 1) {
					theNewRowColCount = theNewRowColCount -1;
				}
			}
			this.rowIndex++;
			if (this.rowIndex < rowCount) {
				// A row already made through getTableRow is kept and only has its cell count
				// updated, so settings applied to it beforehand survive.
				if (this.rows[this.rowIndex] == null) {
					this.rows[this.rowIndex] = TableRow.getTableRow(this.colCount,theNewRowColCount);
				} else {
					this.rows[this.rowIndex].setRealCellCount(theNewRowColCount);
				} 
			}
		}
		return this;
	}
	
	/**
	 * Takes a 1-based index clamped into 1..rowCount, so 0 returns the first row and anything
	 * above rowCount returns the last. A missing row is created with every column as a real cell.
	 */
	public TableRow getTableRow(int index) {
		index = Math.max(index, 1);
		index = Math.min(index, this.rowCount);
		if (this.rows[index - 1] == null) {
			this.rows[index -1] = TableRow.getTableRow(this.colCount,this.colCount);
		}
		return this.rows[index -1];
	}
	
	/**
	 * Index 0 of each toggle pair goes to output rows 0, 2, 4 and so on, and index 1 to the rows
	 * between.
	 */
	public Table setRowToggleClass(String singleRowClass, String doubleRowClass) {
		this.isToggleRowClass = true;
		this.toggleRowClass = new String[2];
		this.toggleRowClass[0] = StringUtil.format(singleRowClass);
		this.toggleRowClass[1] = StringUtil.format(doubleRowClass);
		return this;
	}
	
    public Table setRowToggleStyle(String singleRowStyle, String doubleRowStyle) {
    	this.isToggleRowStyle = true;
		this.toggleRowStyle = new String[2];
		this.toggleRowStyle[0] = StringUtil.format(singleRowStyle);
		this.toggleRowStyle[1] = StringUtil.format(doubleRowStyle);
		return this;
	}
    
    public Table setRowToggleBackgroundColor(String singleRowColor, String doubleRowColor) {
		this.isToggleRowBackgroundColor = true;
		this.toggleRowBackgroundColor = new String[2];
		this.toggleRowBackgroundColor[0] = StringUtil.format(singleRowColor);
		this.toggleRowBackgroundColor[1] = StringUtil.format(doubleRowColor);
		return this;
	}
	
	@Override
	public String toString() {
		// Padding runs before rendering so every grid slot holds a cell. For the 2 by 2 table in
		// main, three cells leave cellIndex at 3, so one "&nbsp;" cell is added. Padding advances
		// cellIndex or fills the last row, so a second call adds no further cells.
		for (int i=cellIndex;i<cellCount;i++) {
			addContent("&nbsp;");
		}
		
		StringBuilder sb = new StringBuilder(256);
		sb.append("<table");
		// A value of -1 leaves the attribute out. The default 0 is written, so cellspacing,
		// cellpadding and border appear as "0" unless set to -1.
		if (this.cellSpacing > -1) {
			sb.append(" cellspacing=\"" + this.cellSpacing  + "\"");
		}
		
		if (this.cellPadding > -1) {
			sb.append(" cellpadding=\"" + this.cellPadding + "\"");
		}
		
		if (StringUtil.size(this.width) > 0) {
			sb.append(" width=\"" + this.width + "\"");
		}
		
		if (StringUtil.size(this.height) > 0) {
			sb.append(" height=\"" + this.height + "\"");
		}

		if (this.border > -1) {
			sb.append(" border=\"" + this.border + "\"");
		}
		
		if (StringUtil.size(this.borderColor) > 0) {
			sb.append(" borderColor=\"" + this.borderColor + "\"");
		}
		
		if (StringUtil.size(this.backgroundColor) > 0) {
			sb.append(" bgColor=\"" + this.backgroundColor + "\"");
		}
		
		if (StringUtil.size(this.backgroundImage) > 0) {
			sb.append(" background=\"" + this.backgroundImage + "\"");
		}
		
		if (StringUtil.size(this.align) > 0) {
			sb.append(" align=\"" + this.align + "\"");
		}
		
		if (StringUtil.size(this.id) > 0) {
			sb.append(" id=\"" + this.id + "\"");
		}
		
		if (StringUtil.size(this.name) > 0) {
			sb.append(" name=\"" + this.name + "\"");
		}
		
		if (StringUtil.size(this.title) > 0) {
			sb.append(" title=\"" + this.title + "\"");
		}
		
		if (StringUtil.size(this.className) > 0) {
			sb.append(" class=\"" + this.className + "\"");
		}
		
		if (StringUtil.size(this.style) > 0) {
			sb.append(" style=\"" + this.style + "\"");
		}
		
		if (StringUtil.size(this.script) > 0) {
			sb.append(" " + this.script);
		}
		
		sb.append(">");		
		for (int i=0;i<this.rowCount;i++) {
			// The toggles are applied for this output only, so every call gives the same HTML.
			TableRow row = this.rows[i];
			String className = row.className;
			String style = row.style;
			String backgroundColor = row.getBackgroundColor();
			if (this.isToggleRowClass) {
				row.addClassName(this.toggleRowClass[i%2]);
			}
			if (this.isToggleRowStyle) {
				row.addStyle(this.toggleRowStyle[i%2]);
			}
			if (this.isToggleRowBackgroundColor) {
				row.setBackgroundColor(this.toggleRowBackgroundColor[i%2]);
			}
			sb.append(row.toString());
			row.className = className;
			row.style = style;
			row.setBackgroundColor(backgroundColor);
		}
		sb.append("</table>");
		
		return sb.toString();
	}
	
	/**
	 * Builds a 2 by 2 bordered table with three cells and alternating row styles, so toString pads
	 * the fourth cell, then writes the HTML to a file.
	 */
	public static void main(String[] args) throws IOException {
		Table t = Table.getTable(2,2).setRowToggleStyle("background-color:#ccc","background-color:#f1f1f1");
		t.addContent("a").addContent("b").addCotent("c");
		t.setBorder(1);
		FileUtil.writeStringToFile("d:/1.html", t.toString());
	}
}
