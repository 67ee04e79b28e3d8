package com.talterix.platform.connection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 数据库连接提供者
 *
 */
public interface ConnectionProvider
{
	/**
	 * 获取是否是连接池连接
	 * 
	 * @return 是否是连接池连接
	 */
	public boolean isPooled();
	
	/**
	 * 获取一个数据库链接对象
	 * 
	 * @return 数据库链接对象
	 * @throws SQLException
	 */
	public Connection getConnection() throws SQLException;
}
