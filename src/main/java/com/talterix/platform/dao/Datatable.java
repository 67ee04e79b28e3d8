package com.talterix.platform.dao;

/**
 * 数据表对象
 *
 */
public class Datatable
{
	/**
	 * 数据库
	 */
	private Database database;

	/**
	 * 表名
	 */
	private String tableName;

	/**
	 * 数据表构造方法
	 * 
	 * @param database 数据库枚举
	 * @param tableName 数据表
	 */
	public Datatable(Database database, String tableName)
	{
		this.database = database;

		this.tableName = tableName;
	}

	/**
	 * 根据表名创建数据表对象
	 * 
	 * @param tableName 数据表名
	 * @return 数据表对象
	 */
	public static Datatable getDataTable(String tableName)
	{
		// This factory always tags the table as MsSql. Use the constructor for other databases.
		return new Datatable(Database.MsSql, tableName);
	}

	/**
	 * 取得数据库类型
	 * 
	 * @return 数据库类型
	 */
	public Database getDatabase()
	{
		return database;
	}
	
	/**
	 * 取得数据表名称
	 * 
	 * @return 数据表名称
	 */
	public String getTableName()
	{
		return tableName;
	}
	
	/**
	 * 取得SQL语句表名称
	 * 
	 * @return SQL语句表名称
	 */
	@Override
	public String toString()
	{
		// Returns the bare table name, so the object can be concatenated straight into SQL text.
		return this.tableName;
	}
}
