/*
 * An immutable value that holds a user level together with a web base folder path and a controller
 * file path, all set once in the constructor.
 */
package com.talterix.platform.meta;

public class EntityUser
{
	public enum Level
	{
		Manager,
		Member,
		Visitor
	}
	
	private Level level;
	// web 基础目录路径，位于web根目录时值为""
	private String webBaseFolderPath;
	// 处理请求的控制器类路径
	private String controllerFilePath;
	
	public EntityUser(Level level, String webBaseFolderPath, String controllerFilePath)
	{
		this.level = level;
		this.webBaseFolderPath = webBaseFolderPath;
		this.controllerFilePath = controllerFilePath;
	}
	
	public Level getLevel()
	{
		return this.level;
	}
	
	public String getWebBaseFolderPath()
	{
		return this.webBaseFolderPath;
	}
	
	public String getControllerFilePath()
	{
		return this.controllerFilePath;
	}
}
