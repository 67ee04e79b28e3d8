package com.talterix.platform.connection;

import com.talterix.platform.Platform;
import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * 数据库连接管理器
 * 
 */
public class ConnectionManager
{
	/**
	 * 日志对象
	 */
	private static Log log = LogManager.getLog("ConnectionManager");

	/**
	 * 数据库连接提供者
	 */
	private static ConnectionProvider provider;

	/**
	 * 数据库会话对象池
	 */
	public static final ThreadLocal<ConnectionProxy> session = new ThreadLocal<ConnectionProxy>();

	/**
	 * 构造一个不可用的数据库连接管理器
	 */
	private ConnectionManager()
	{
	}

	/**
	 * 初始化数据库连接提供者
	 */
	static
	{
		// If the provider class cannot be loaded or built, the error is only logged and provider
		// stays null.
		try
		{
			String className = Platform.getProperty("platform.connection.provider");
			// The property must name a class that implements ConnectionProvider and has a public
			// no-argument constructor.
			provider = (ConnectionProvider) Class.forName(className).newInstance();
		}
		catch (ClassNotFoundException e)
		{
			log.error("类文件不存在！", e);
		}
		catch (IllegalAccessException e)
		{
			log.error("类对象访问失败！", e);
		}
		catch (InstantiationException e)
		{
			log.error("实例化对象失败！", e);
		}
	}

	/**
	 * 获取数据库连接 默认参数为设置自动提交
	 * 
	 * @return {@link java.sql.Connection}
	 */
	public static Connection getConnection()
	{
		return getConnection(true);
	}

	/**
	 * 获取一个新的数据库连接 如果已经获得一个连接，则当前的连接父连接为同一个
	 * 
	 * @param isAutoCommit 连接提交模式
	 * @return {@link java.sql.Connection}
	 */
	public static Connection getConnection(boolean isAutoCommit)
	{
		// 数据库连接代理
		ConnectionProxy con = session.get();

		// 如果不存在
		if (con == null)
		{
			// Only the first call on a thread opens a connection. The commit mode is set once
			// here, so isAutoCommit passed on later calls from the same thread has no effect.
			try
			{
				// 创建一个新的连接代理
				con = new ConnectionProxy(provider.getConnection(), session);

				// 设置提交模式
				con.setAutoCommit(isAutoCommit);

				// 设置数据库连接对象
				session.set(con);
			}
			catch (SQLException e)
			{
				// 记录错误日志
				log.error("打开数据库连接失败！", e);
			}
		}
		else
		{
			// Nested calls on the same thread share one proxy and raise its reference count
			// instead of opening another connection.
			con.addRefer();
		}

		// Returns null when opening fails, because the SQLException is logged rather than thrown.
		return con;
	}

	/**
	 * 关闭数据库连接对象
	 * 
	 * @param con 数据库连接
	 */
	public static void closeConnection(Connection con)
	{
		try
		{
			con.close();
		}
		catch (SQLException e)
		{
			log.error("关闭数据库连接失败！", e);
		}
	}

	/**
	 * 关闭数据库连接对象
	 * 
	 * @param con 数据库连接
	 * @param isCommit 是否提交事物
	 */
	public static void closeConnection(Connection con, boolean isCommit)
	{
		try
		{
			// Commit or rollback runs before close, so the transaction is ended before the
			// connection is released.
			if (isCommit)
			{
				con.commit();
			}
			else
			{
				con.rollback();
			}
		}
		catch (SQLException e)
		{
			log.error("关闭数据库连接失败！", e);
		}
		finally
		{
			closeConnection(con);
		}
	}

	/**
	 * 直连模式创建一个数据库连接对象
	 * 
	 * @param driver 数据库驱动类全名
	 * @param url 数据库连接字符串
	 * @param username 数据库认证用户
	 * @param password 数据库认证密码
	 * @return {@link java.sql.Connection} 数据库连接
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public static Connection getConnection(String driver, String url, String username, String password) throws ClassNotFoundException, SQLException
	{
		// 动态加载数据库驱动类
		Class.forName(driver);

		// 打开并返回连接
		return DriverManager.getConnection(url, username, password);
	}

	/**
	 * 从数据源创建一个数据库连接对象
	 * 
	 * @param datasource 数据源配置名
	 * @return {@link Connection} 数据库连接对象
	 * @throws NamingException
	 * @throws SQLException
	 */
	public static Connection getConnection(String datasource) throws NamingException, SQLException
	{
		// 初始化上下文
		Context initCtx = new InitialContext();

		// 获得jndi环境
		Context envCtx = (Context) initCtx.lookup("java:comp/env");

		// 根据环境内容，获得数据源对象
		DataSource ds = (DataSource) envCtx.lookup(datasource);

		// 返回获得数据库连接
		return ds.getConnection();
	}

	/**
	 * 执行测试用例
	 * 
	 * @param args 命令行参数
	 */
	public static void main(String[] args)
	{
		Connection con = null;

		try
		{
			con = getConnection();

			if (con != null)
			{
				System.out.print("ok");
			}
			else
			{
				System.out.print("ERROR");
			}
		}
		finally
		{
			ConnectionManager.closeConnection(con);
		}
	}
}
