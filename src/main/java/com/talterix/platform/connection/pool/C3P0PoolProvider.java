/*
 * Builds a c3p0 ComboPooledDataSource from the same JDBC properties the plain JDBC provider reads,
 * plus pool sizes, timeouts and test flags, each with a default when the property is absent.
 * getConnection checks a connection out of that pool. When the log flag is set, it first records
 * the idle, busy and total counts, and on failure it logs the counts and rethrows. The log flag is
 * static, so the most recently constructed instance decides it for all instances.
 */
package com.talterix.platform.connection.pool;

import com.talterix.platform.Platform;
import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.util.NumberUtil;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * C3P0数据库连接池提供者
 * 
 */
public class C3P0PoolProvider implements PoolProvider
{
	/**
	 * 日志对象
	 */
	private static Log log = LogManager.getLog("C3P0PoolProvider");

	/**
	 * C3P0数据库连接池
	 */
	private ComboPooledDataSource pool = null;

	/**
	 * 是否启用轮询日志
	 */
	private static boolean isEnableLog = false;

	/**
	 * 构造方法
	 */
	public C3P0PoolProvider()
	{
		// Only setDriverClass declares PropertyVetoException; if it is thrown, the pool object
		// exists but none of the later settings are applied.
		try
		{
			// 数据库JDBC参数初始化
			String driver = Platform.getProperty("platform.connection.driver");
			String url = Platform.getProperty("platform.connection.url");
			String username = Platform.getProperty("platform.connection.username");
			String password = Platform.getProperty("platform.connection.password");

			// 数据库连接池连接参数初始化
			int initSize = NumberUtil.parseInt(Platform.getProperty("platform.connection.pool.initSize"), 5);
			// Defaults: 5 connections at start, never fewer than 3 kept, at most 10 open.
			int minSize = NumberUtil.parseInt(Platform.getProperty("platform.connection.pool.minSize"), 3);
			int maxSize = NumberUtil.parseInt(Platform.getProperty("platform.connection.pool.maxSize"), 10);
			// c3p0 reads this value in seconds. It serves both as the idle limit and as the idle
			// test period, so with the default 600 an idle connection is tested every 600 seconds
			// and dropped after 600 seconds unused.
			int maxIdle = NumberUtil.parseInt(Platform.getProperty("platform.connection.pool.maxIdle"), 600);
			// c3p0 reads the checkout timeout in milliseconds, so the default 1000 lets a caller
			// wait one second for a free connection before getConnection throws.
			int maxWait = NumberUtil.parseInt(Platform.getProperty("platform.connection.pool.maxWait"), 1000);

			// Testing on checkout and on checkin is off by default; when on, it uses the query set
			// at the end.
			boolean checkOnGet = NumberUtil.parseBoolean(Platform.getProperty("platform.connection.pool.checkOnGet"), false);
			boolean checkOnPut = NumberUtil.parseBoolean(Platform.getProperty("platform.connection.pool.checkOnPut"), false);

			// 是否启用轮询日志
			isEnableLog = NumberUtil.parseBoolean(Platform.getProperty("platform.connection.pool.log"), false);

			// 初始化增量
			int stepSize = NumberUtil.parseInt(Platform.getProperty("platform.connection.pool.stepSize"), 3);

			pool = new ComboPooledDataSource();

			// 设定JDBC的驱动类
			pool.setDriverClass(driver);

			// 设定JDBC的URL
			pool.setJdbcUrl(url);

			// 设定数据库的JDBC用户名
			pool.setUser(username);

			// 设定数据库的JDBC密码
			pool.setPassword(password);

			// 设定初始化的池的大小
			pool.setInitialPoolSize(initSize);

			// 设定池的最小容量
			pool.setMinPoolSize(minSize);

			// 设定池的最大容量
			pool.setMaxPoolSize(maxSize);

			// 设定连接最大的闲置时间
			pool.setMaxIdleTime(maxIdle);

			// 设定连接最大的闲置检测时间
			pool.setIdleConnectionTestPeriod(maxIdle);

			// 获取连接等待超时时间
			pool.setCheckoutTimeout(maxWait);

			// 获取和归还连接时是否检测连接
			pool.setTestConnectionOnCheckout(checkOnGet);
			pool.setTestConnectionOnCheckin(checkOnPut);

			// 当连接池的连接耗尽的时候c3p0一次同时获取的连接数
			pool.setAcquireIncrement(stepSize);

			// c3p0 runs this query for every connection test, including the periodic idle tests.
			pool.setPreferredTestQuery("SELECT 1");
		}
		catch (PropertyVetoException e)
		{
			// 记录错误日志
			log.error("C3P0 数据库连接池初始化失败！", e);
		}
	}

	/**
	 * 获取数据库连接对象
	 * 
	 * @return 数据库连接对象
	 * @see com.talterix.platform.connection.pool.PoolProvider#getConnection()
	 */
	@Override
	public Connection getConnection() throws SQLException
	{
		// The counts are taken before the checkout, so they show the pool as it stood just before
		// this request.
		if (isEnableLog)
		{
			log.error("数据库连接数(空闲/活动/总计): " + pool.getNumIdleConnections() + "/" + pool.getNumBusyConnectionsDefaultUser() + "/"
					+ pool.getNumConnectionsDefaultUser());
		}

		Connection con = null;

		try
		{
			// On failure the counts are logged and the exception is passed on to the caller.
			con = pool.getConnection();
		}
		catch (SQLException e)
		{
			log.error("获取连接失败(空闲/活动/总计): " + pool.getNumIdleConnections() + "/" + pool.getNumBusyConnectionsDefaultUser() + "/"
					+ pool.getNumConnectionsDefaultUser(), e);
			// Rethrowing the original exception lets the caller see the real cause after the
			// counts have been logged.
			throw e;
		}

		return con;
	}
}
