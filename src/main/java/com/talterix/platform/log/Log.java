/*
 * Wraps a log4j Logger and passes its own class name as the caller boundary on every info and
 * error call.
 */
package com.talterix.platform.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p>Description:</p>
 * 平台日志类，由 LogManager 创建，包装 log4j 的 Logger。
 * 以本类的全名记录日志，使日志格式中的 %F:%L 显示调用者的位置。
 */
public class Log {

	private static final String FQCN = Log.class.getName();

	private Logger logger;

	protected Log(Class clazz) {
		this.logger = Logger.getLogger(clazz);
	}

	protected Log(String name) {
		this.logger = Logger.getLogger(name);
	}

	public void info(String message) {
		logger.log(FQCN, Level.INFO, message, null);
	}

	public void error(String message) {
		logger.log(FQCN, Level.ERROR, message, null);
	}

	public void error(String message, Throwable t) {
		logger.log(FQCN, Level.ERROR, message, t);
	}

	public void error(Throwable t) {
		// The message is t.getMessage(), which may be null; the stack trace still comes from t.
		logger.log(FQCN, Level.ERROR, t.getMessage(), t);
	}
}
