/*
 * Reads the driver class, URL, user name and password from the platform properties when
 * constructed, loads the driver, and, if pooling is enabled, creates the pool provider named in
 * the properties. getConnection then either borrows from that pool or opens a direct DriverManager
 * connection. Failures during construction are logged, not thrown, so construction always
 * completes.
 */
package com.talterix.platform.connection;

import com.talterix.platform.Platform;
import com.talterix.platform.connection.pool.PoolProvider;
import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.util.NumberUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * JDBC连接提供者
 *
 */
public class JDBCConnectionProvider implements ConnectionProvider
{
	/**
	 * JDBC Class名称
	 */
	private String driver;

	/**
	 * JDBC 连接字符串
	 */
	private String url;

	/**
	 * JDBC 用户名
	 */
	private String username;

	/**
	 * JDBC 连接密码
	 */
	private String password;

	/**
	 * 连接池提供者
	 */
	private PoolProvider provider;
	
	/**
	 * 是否启用连接池
	 */
	private boolean isPooled = false;

	/**
	 * 构造方法
	 */
	public JDBCConnectionProvider()
	{
		// 日志记录
		Log log = LogManager.getLog(JDBCConnectionProvider.class);

		// Declared outside the try so the catch blocks can add it to their messages; when the
		// driver class fails to load at the next step, it is still null and the message ends with
		// "null".
		String className = null;

		try
		{
			this.driver = Platform.getProperty("platform.connection.driver");
			this.url = Platform.getProperty("platform.connection.url");
			this.username = Platform.getProperty("platform.connection.username");
			this.password = Platform.getProperty("platform.connection.password");

			// Loading the driver class lets DriverManager find it for the direct connections
			// opened in getConnection.
			Class.forName(driver);

			// Pooling stays off unless the property parses as true; false is the default.
			this.isPooled = NumberUtil.parseBoolean(Platform.getProperty("platform.connection.pool.enable"), false);
			
			if (isPooled)
			{
				className = Platform.getProperty("platform.connection.pool.provider");

				// The pool class must implement PoolProvider and have a no-argument constructor
				// that newInstance can call.
				this.provider = (PoolProvider) Class.forName(className).newInstance();
			}
		}
		catch (ClassNotFoundException e)
		{
			log.error(" 类文件不存在!" + className, e);
		}
		catch (IllegalAccessException e)
		{
			log.error(" 类对象访问失败！" + className, e);
		}
		catch (InstantiationException e)
		{
			log.error(" 实例化对象失败！" + className, e);
		}
	}

	/**
	 * 获取数据库连接对象是否是连接池连接
	 * 
	 * @return {@code boolean} 表示是否是连接池连接
	 * @see com.talterix.platform.connection.ConnectionProvider#isPooled()
	 */
	@Override
	public boolean isPooled()
	{
		return this.isPooled;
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
		Connection con = null;

		if (isPooled)
		{
			con = provider.getConnection();
		}
		else
		{
			// Each call opens a new physical connection, which the caller must close.
			con = DriverManager.getConnection(this.url, this.username, this.password);
		}

		return con;
	}

	/**
	 * 测试方法
	 * 
	 * @param args 命令行参数
	 */
	public static void main(String[] args)
	{
		try
		{
			JDBCConnectionProvider provider = new JDBCConnectionProvider();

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
