package com.talterix.platform.dao;

/**
 * 数据库类型
 * 
 */
public enum Database
{
	/**
	 * Microsoft SQL Database
	 */
	MsSql,

	/**
	 * MySql Database
	 */
	MySql,

	/**
	 * HSql Database
	 */
	HSql,

	/**
	 * Sqlite Database
	 */
	Sqlite
}
