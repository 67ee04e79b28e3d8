/*
 * Pairs a result type with its content; instances come only from getInstance and have no setters.
 */
package com.talterix.platform.mvc;

/**
 * 动作的处理结果
 */
public class ActionResult {

	/**
	 * 结果类型：Script 为输出的脚本，Page 为转向的页面路径，Error 为错误信息
	 */
	public enum Type {
		Script, Page, Error
	}

	private Type type;
	private String content;

	private ActionResult(Type type, String content) {
		this.type = type;
		this.content = content;
	}

	/**
	 * Neither argument is checked, so a null type or content is kept as given.
	 */
	public static ActionResult getInstance(Type type, String content) {
		return new ActionResult(type, content);
	}

	public Type getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
