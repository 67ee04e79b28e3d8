/*
 * Builds Java source text as a list of line entries and supplies static helpers that render the
 * fragments generators paste into it: accessor calls, request and result-set reads, statement
 * parameter binds, package lines and output folder paths. A generator fills one builder with line
 * calls, nests other builders through append, and reads the finished text with toString.
 */
package com.talterix.platform.meta.generator;

import com.talterix.platform.meta.EntityClass;
import com.talterix.platform.meta.EntityField;
import com.talterix.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CodeBuilder {
	/**
	 * Each entry is one finished line ending in the separator, a run of blank lines adds one entry
	 * per line, and an appended builder adds a single entry holding all its lines.
	 */
	private List<String> list = new ArrayList<String>();

	public static CodeBuilder getInstance() {
		return new CodeBuilder();
	}

	private CodeBuilder() {

	}

	/**
	 * Renders the other builder at once, with each of its entries prefixed by tabCount tabs, so
	 * later changes to cb do not show up here.
	 */
	public CodeBuilder append(int tabCount, CodeBuilder cb) {
		this.list.add(cb.toString(tabCount));
		return this;
	}

	public CodeBuilder line(int count) {
		for (int i = 0; i < count; i++) {
			this.list.add(StringUtil.LineSeperator);
		}
		return this;
	}

	public CodeBuilder line(int tabCount, String code) {
		String line = "";
		for (int i = 0; i < tabCount; i++) {
			line += "\t";
		}
		line += code + StringUtil.LineSeperator;
		list.add(line);
		return this;
	}

	@Override
	public String toString() {
		return toString(0);
	}

	/**
	 * The tab prefix goes before each stored entry, not each text line, so a nested entry spanning
	 * several lines gets it only at its start; toString() passes zero.
	 */
	private String toString(int tabCount) {
		StringBuilder sb = new StringBuilder();
		String tab = "";
		for (int i = 0; i < tabCount; i++) {
			tab += "\t";
		}
		for (int i = 0; i < list.size(); i++) {
			sb.append(tab);
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	protected static String getGet(EntityField field, String objInstance) {
		return objInstance + "." + getPrefixName(field, "get") + "()";
	}

	protected static String getSet(EntityField field, String objInstance, String value) {
		return objInstance + "." + getPrefixName(field, "set") + "(" + value + ")";
	}
	
	protected static String getWebGet(EntityField field, String reqInstance){
		return "WebUtil.get"+field.getDataType()+"("+reqInstance+", \""+field.getName()+"\")";
	}
	
	protected static String getWebGetString(EntityField field, String reqInstance){
		return "WebUtil.getString("+reqInstance+", \""+field.getName()+"\")";
	}
	
	protected static String getWebGetEmpty(EntityField field, String reqInstance){
		return "WebUtil.getEmpty("+reqInstance+", \""+field.getName()+"\")";
	}
	
	protected static String getWebGetStringValues(EntityField field, String reqInstance){
		return "WebUtil.getStringValues("+reqInstance+", \""+field.getName()+"\")";
	}
	
	protected static String getCookieGet(String reqInstance, String cookieKey) {
		return "WebUtil.getCookie(" + reqInstance + ", \"" + cookieKey + "\")";
	}
	
	protected static String getSqlGet(EntityField field, String rsInstance){
		return "SqlUtil.get"+field.getDataType()+"("+rsInstance+", \""+field.getDbFieldName()+"\")";
	}
	
	protected static String getSqlSet(EntityField field, String psInstance, String value){
		// The emitted call uses i++ as the parameter index, so the generated code needs a local
		// int i that each bind advances.
		return "SqlUtil.set"+field.getDataType()+"("+psInstance+", i++, "+value+")";
	}
	
	protected static String getSqlSetString(EntityField field, String psInstance, String value){
		return "SqlUtil.setString("+psInstance+", i++, "+value+")";
	}

	/**
	 * Capitalises the first letter, e.g. field name with get gives getName; an empty name makes
	 * substring throw.
	 */
	protected static String getPrefixName(EntityField field, String method) {
		return method + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
	}

	protected static String getPackageCode(EntityClass clazz) {
		return "package " + clazz.getPackage() + ";";
	}

	/**
	 * Turns backslashes into slashes and joins the parts, e.g. C:\src and com.a.b give
	 * C:/src/com/a/b/; the checks add a slash only when one is missing.
	 */
	protected static String getClassFolderPath(String codeFolderPath, String packageName) {
		String path = codeFolderPath.replace("\\", "/");
		if (!path.endsWith("/")) {
			path += "/";
		}
		path += packageName.replace(".", "/");
		if (!path.endsWith("/")) {
			path += "/";
		}
		return path;
	}

	protected static String getObjectDefine(EntityClass clazz, String objInstance) {
		return clazz.getClassName() + " " + objInstance;
	}
	
	protected static String getValueRange(EntityClass clazz, EntityField field){
		return clazz.getClassName() + ".all" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
	}
	
}
