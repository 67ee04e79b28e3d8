/*
 * Builds the HTML markup of a select drop-down list as a string. A Select is made only through the
 * static getSelect factories, then set up by chained setters and add methods that each return the
 * same instance, and rendered by toString. Options are collected as ready-made markup in one
 * buffer. Attributes stay in fields and are written only when toString runs, so calls such as
 * setLabel can come before or after addOption.
 */
package com.talterix.platform.ui;

import com.talterix.platform.util.StringUtil;

import java.io.Serializable;

public class Select implements UIControl, Serializable {
	private static final long serialVersionUID = -5069795518895932342L;
	
	private String id = null;
	private String name = null;
	/**
	 * Default title; setLabel replaces it with this same prefix followed by the label.
	 */
	private String title = "请选择";
	private String label = null;
	private String className = null;
	private String style = null;
	private String script = null;
	
	private boolean multiple = false;
	private int size = 0;
	
	/**
	 * Created by the first non-empty addOption, so it stays null until the select has options of
	 * its own.
	 */
	private StringBuilder option = null;
		
	private Select() {}
	
	public static Select getSelect(String name) {
		return new Select(name,false,0);
	}
	
	public static Select getSelect(String name,String label) {
		return new Select(name,false,0).setLabel(label);
	}
	
	public static Select getSelect(String name, boolean multiple, int size) {
		return new Select(name,multiple,size);
	}
	
	/**
	 * id and name start out equal; a later setName does not change id.
	 */
	private Select(String name, boolean multiple, int size) {
		this.id = name;
		this.name = name;
		this.multiple = multiple;
		this.size = size;
	}
	
	public boolean isMultiple() {
		return this.multiple;
	}
	
	public int getSize() {
		return this.size;
	}
	
	public Select setId(String id) {
		this.id = id;
		return this;
	}

	public String getId() {
		return this.id;
	}

	public Select setName(String name) {
		this.name = name;
		return this;
	}

	public String getName() {
		return this.name;
	}

	public Select setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return this.title;
	}

	public Select addClass(String className) {
		return addClassName(className);
	}
	
	public Select addClassName(String className) {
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
	 * Styles are joined with no separator, so each piece must carry its own semicolon:
	 * "color:red;" then "width:9em" gives "color:red;width:9em".
	 */
	public Select addStyle(String style) {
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
	 * Script text is stored as raw attribute markup, and toString writes it after a single space,
	 * so the onChange, onFocus and onBlur helpers each add their own leading space and quotes.
	 */
	public Select addScript(String script) {
		if (StringUtil.isEmpty(this.script)){
			this.script = script;
		} else {
			this.script = this.script + script;
		}
		return this;
	}

	public String getScript() {
		return this.script;
	}
	
	public Select onChange(String script) {
		return addScript(" onchange=\"" + script + "\"");
	}
	
	public Select onFocus(String script) {
		return addScript(" onfocus=\"" + script + "\"");
	}
	
	public Select onBlur(String script) {
		return addScript(" onblur=\"" + script + "\"");
	}
	
	/**
	 * An option is dropped only when both value and label are empty; either one alone is enough to
	 * add it.
	 */
	public Select addOption(String value, String label) {
		if (StringUtil.isEmpty(value) && StringUtil.isEmpty(label)) {
			return this;
		}
		return addOption(StringUtil.generateOption(value,label));
	}
	
	public Select addOption(String value, String label, boolean isSelected) {
		if (StringUtil.isEmpty(value) && StringUtil.isEmpty(label)) {
			return this;
		}
		return addOption(StringUtil.generateOption(value,label,isSelected));
	}
	
	/**
	 * Indents the label as a tree: level - 1 vertical bars, then a branch mark. Level 3 with label
	 * "x" gives "┃┃┣x", and level 0 or 1 gives "┣x".
	 */
	public Select addOption(String value, String label, boolean isSelected, int level) {
		if (StringUtil.isEmpty(value) && StringUtil.isEmpty(label)) {
			return this;
		}
		StringBuilder sb = new StringBuilder();
		for (int i=0;i<level-1;i++) {
			sb.append("┃");
		}
		sb.append("┣").append(label);
		return addOption(StringUtil.generateOption(value,sb.toString(),isSelected));
	}
	
	public Select addOption(String optionString) {
		if (StringUtil.isEmpty(optionString)) {
			return this;
		}
		if (this.option == null) {
			this.option = new StringBuilder();
		}
		this.option.append(optionString);
		return this;
	}
	
	/**
	 * An empty label leaves both label and title unchanged.
	 */
	public Select setLabel(String label) {
		if (StringUtil.isEmpty(label)) {
			return this;
		}
		this.label = label;
		setTitle("请选择" + label);
		return this;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(64);		
		sb.append("<select");
		if (!StringUtil.isEmpty(this.id)) {
			sb.append(" id=\"" + this.id + "\"");
		}
		if (!StringUtil.isEmpty(this.name)) {
			sb.append(" name=\"" + this.name + "\"");
		}
		if (!StringUtil.isEmpty(this.title)) {
			sb.append(" title=\"" + this.title + "\"");
		}
		if (this.multiple) {
			sb.append(" multiple=\"multiple\"");
		}
		if (this.size > 0) {
			sb.append(" size=\"" + this.size + "\"");
		}
		if (!StringUtil.isEmpty(this.className)) {
			sb.append(" class=\"" + this.className + "\"");
		}
		if (!StringUtil.isEmpty(this.style)) {
			sb.append(" style=\"" + this.style + "\"");
		}
		if (!StringUtil.isEmpty(this.script)) {
			sb.append(" " + this.script);
		}
		sb.append(">");
		// A placeholder option with an empty value always comes before every added option. It
		// shows the label between double dashes, or the default text when no label is set.
		if (!StringUtil.isEmpty(this.label)) {
		    sb.append(StringUtil.generateOption("","--" + this.label + "--"));
		} else {
			sb.append(StringUtil.generateOption("","--请选择--"));
		}
		if (this.option != null) {
			sb.append(this.option.toString());
		}
		sb.append("</select>");
		return sb.toString();
	}
	
	/**
	 * Renders a multiple select of visible size 4 with four options; setLabel is called last and
	 * still shows, because the label is read only in toString.
	 */
	public static void main(String[] args) {
		Select s = Select.getSelect("s",true,4);
		s.addOption("s", "一级分类",false);
		s.addOption("s", "二级分类",true);
		s.addOption("s", "三级分类",false);
		s.addOption("s", "一级分类",false);
		s.setLabel("类别");
		System.out.println(s);
	}
}
