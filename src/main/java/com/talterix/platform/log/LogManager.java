/*
 * Loading this class routes commons-logging to log4j and sets up a daily rolling file appender,
 * using the platform's log level property as both the root level and the log file name, so the
 * configuration is in place before any getLog call returns a Log for a class or a name.
 */
package com.talterix.platform.log;

import com.talterix.platform.Platform;

import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

/**
 * <p>Description:</p>
 * 平台日志初始化类，请确保配置文件中包含名称为 platform.log.level 的日志级别设置
 */
public class LogManager {
	static {
		System.setProperty("org.apache.commons.logging.Log", 
				"org.apache.commons.logging.impl.Log4JLogger");
		
		// The level is lowercased, so a setting of DEBUG becomes debug and writes to log/debug.log
		// under the platform home.
		String level = Platform.getProperty("platform.log.level").toLowerCase();
		String path = Platform.getHome() + "log/" + level + ".log";
		Properties property = new Properties();
		property.setProperty("log4j.rootLogger", level + ",DRFA");
		property.setProperty("log4j.appender.DRFA", 
				"org.apache.log4j.DailyRollingFileAppender");
		property.setProperty("log4j.appender.DRFA.File", path);
		property.setProperty("log4j.appender.DRFA.append", "true");
		property.setProperty("log4j.appender.DRFA.encoding", "gbk");
		property.setProperty("log4j.appender.DRFA.layout", 
				"org.apache.log4j.PatternLayout");
		property.setProperty("log4j.appender.DRFA.layout.ConversionPattern", 
				"[%d] %p %t %c(%F:%L) - %m%n");
		PropertyConfigurator.configure(property);
	}
	
	
	/**
	 * <p>Description: 日志管理类的私有化构造函数</p>
	 */
	private LogManager() {}
	
	
	public static Log getLog(Class clazz) {
		return new Log(clazz);
	}
	
	
	public static Log getLog(String name) {
		return new Log(name);
	}
	
	
	public static void main(String[] arg) {
		Log log = LogManager.getLog(LogManager.class);
		log.error(new Exception());
	}
}
