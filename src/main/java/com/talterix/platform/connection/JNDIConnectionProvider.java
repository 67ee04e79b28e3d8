/*
 * Looks up a DataSource once, at construction, under the configured name inside the container's
 * java:comp/env context, and hands out connections from it. It reports itself as pooled, leaving
 * pooling to whatever supplies the DataSource. A naming failure is logged, and ds stays unset.
 */
package com.talterix.platform.connection;

import com.talterix.platform.Platform;
import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * JNDI连接提供
 *
 */
public class JNDIConnectionProvider implements ConnectionProvider
{
	/**
	 * 数据库数据源连接池对象
	 */
	private DataSource ds;

	/**
	 * 构造函数
	 */
	public JNDIConnectionProvider()
	{
		// 日志记录
		Log log = LogManager.getLog(JNDIConnectionProvider.class);

		try
		{
			// The configured name is resolved relative to java:comp/env, not from the root
			// context.
			String datasource = Platform.getProperty("platform.connection.datasource");

			// 初始化上下文
			Context initCtx = new InitialContext();

			// 获得jndi环境
			Context envCtx = (Context) initCtx.lookup("java:comp/env");

			// 根据环境内容，获得项目提供的数据源对象
			ds = (DataSource) envCtx.lookup(datasource);
		}
		catch (NamingException e)
		{
			log.error("初始化数据源失败！", e);
		}
	}

	/**
	 * 判断数据库连接提供器是不是连接池连接
	 * 
	 * @return {@code boolean} 表示是否是连接池连接
	 * @see com.talterix.platform.connection.ConnectionProvider#isPooled()
	 */
	@Override
	public boolean isPooled()
	{
		// Always true, whatever the configuration, because connections come from the container's
		// DataSource.
		return true;
	}

	/**
	 * 获取一个数据库连接
	 * 
	 * @return {@link Connection} 数据库连接
	 * @see com.talterix.platform.connection.ConnectionProvider#getConnection()
	 */
	@Override
	public Connection getConnection() throws SQLException
	{
		// Nothing is cached here; each call asks the DataSource for a connection.
		return ds.getConnection();
	}

	/**
	 * 函数测试
	 * 
	 * @param args 命令行参数列表
	 */
	public static void main(String[] args)
	{
		try
		{
			// This test only succeeds where a JNDI context with java:comp/env is available.
			JNDIConnectionProvider provider = new JNDIConnectionProvider();

			Connection con = provider.getConnection();

			if (con == null)
			{
				System.out.print("ERROR");
			}
			else
			{
				con.close();
				System.out.print("OK");
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
}
