package com.talterix.platform.connection.pool;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 连接池对象提供者
 *
 */
public interface PoolProvider
{
	/**
	 * 获得数据库连接
	 * 
	 * @return 数据库连接
	 * @throws SQLException
	 */
	public Connection getConnection() throws SQLException;
}
