/*
 * Wraps one real JDBC connection so that nested users on one thread can share it and counts how
 * many users hold it. The creator starts the count at one and each extra user calls addRefer. Only
 * the close that brings the count to zero touches the thread's session slot and the real
 * connection. Every other Connection method passes straight through, so settings and transaction
 * state are shared by all holders of the proxy.
 */
package com.talterix.platform.connection;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * 数据库连接代理，同一线程的嵌套使用共享一个连接
 * 
 * 除 close 外的方法都交给实际连接；close 减少引用计数，最后一个使用者关闭时才关闭实际连接
 * （连接池时为归还），并清除线程的会话
 */
public class ConnectionProxy implements Connection
{
	/**
	 * 实际的数据库连接
	 */
	private Connection connection;

	/**
	 * 所属线程的会话
	 */
	private ThreadLocal<ConnectionProxy> session;

	/**
	 * 引用计数
	 */
	private int refer = 1;

	/**
	 * The creator counts as the first user, so a new proxy starts at one; session must be the
	 * ThreadLocal whose slot may hold this proxy, since close reads and clears it.
	 */
	public ConnectionProxy(Connection connection, ThreadLocal<ConnectionProxy> session)
	{
		this.connection = connection;
		this.session = session;
	}

	/**
	 * 增加一次引用
	 */
	public void addRefer()
	{
		// Each call must be matched by one extra close; a proxy created (1) and then shared twice
		// (3) closes its real connection only on the third close.
		refer++;
	}

	public void close() throws SQLException
	{
		// Pre-decrement: while other users still hold the proxy, close only drops this user's
		// share and the real connection stays open.
		if (--refer > 0)
		{
			return;
		}
		// ThreadLocal.get reads the calling thread's slot, so the slot is removed only while it
		// still points at this proxy; a slot holding another proxy, or a close made from another
		// thread, is left untouched.
		if (session.get() == this)
		{
			session.remove();
		}
		// Reached only at count zero; if this throws, the session slot has already been cleared.
		connection.close();
	}

	public boolean isClosed() throws SQLException
	{
		// Reports the real connection, so it still returns false after one user's close while
		// others hold references.
		return connection.isClosed();
	}

	public Statement createStatement() throws SQLException
	{
		// Statements are created on the real connection; closing them does not change the
		// reference count.
		return connection.createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		return connection.prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException
	{
		return connection.prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException
	{
		return connection.nativeSQL(sql);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		// Auto-commit, commit and rollback act on the shared real connection, so a nested user's
		// transaction changes are seen by every other user on the thread.
		connection.setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() throws SQLException
	{
		return connection.getAutoCommit();
	}

	public void commit() throws SQLException
	{
		connection.commit();
	}

	public void rollback() throws SQLException
	{
		connection.rollback();
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		return connection.getMetaData();
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
		// Read-only, catalog and isolation settings likewise stay on the shared connection for all
		// later users until changed again.
		connection.setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException
	{
		return connection.isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException
	{
		connection.setCatalog(catalog);
	}

	public String getCatalog() throws SQLException
	{
		return connection.getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException
	{
		connection.setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException
	{
		return connection.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException
	{
		return connection.getWarnings();
	}

	public void clearWarnings() throws SQLException
	{
		connection.clearWarnings();
	}

	public Statement createStatement(int type, int concurrency) throws SQLException
	{
		return connection.createStatement(type, concurrency);
	}

	public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException
	{
		return connection.prepareStatement(sql, type, concurrency);
	}

	public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException
	{
		return connection.prepareCall(sql, type, concurrency);
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException
	{
		return connection.getTypeMap();
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException
	{
		connection.setTypeMap(map);
	}

	public void setHoldability(int holdability) throws SQLException
	{
		connection.setHoldability(holdability);
	}

	public int getHoldability() throws SQLException
	{
		return connection.getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException
	{
		// Savepoints belong to the shared real connection, so any holder can roll back to them or
		// release them.
		return connection.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException
	{
		return connection.setSavepoint(name);
	}

	public void rollback(Savepoint savepoint) throws SQLException
	{
		connection.rollback(savepoint);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException
	{
		connection.releaseSavepoint(savepoint);
	}

	public Statement createStatement(int type, int concurrency, int holdability) throws SQLException
	{
		return connection.createStatement(type, concurrency, holdability);
	}

	public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException
	{
		return connection.prepareStatement(sql, type, concurrency, holdability);
	}

	public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException
	{
		return connection.prepareCall(sql, type, concurrency, holdability);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
	{
		return connection.prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
	{
		return connection.prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
	{
		return connection.prepareStatement(sql, columnNames);
	}

	public Clob createClob() throws SQLException
	{
		return connection.createClob();
	}

	public Blob createBlob() throws SQLException
	{
		return connection.createBlob();
	}

	public NClob createNClob() throws SQLException
	{
		return connection.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException
	{
		return connection.createSQLXML();
	}

	public boolean isValid(int timeout) throws SQLException
	{
		return connection.isValid(timeout);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException
	{
		connection.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException
	{
		connection.setClientInfo(properties);
	}

	public String getClientInfo(String name) throws SQLException
	{
		return connection.getClientInfo(name);
	}

	public Properties getClientInfo() throws SQLException
	{
		return connection.getClientInfo();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException
	{
		return connection.createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException
	{
		return connection.createStruct(typeName, attributes);
	}

	public void setSchema(String schema) throws SQLException
	{
		connection.setSchema(schema);
	}

	public String getSchema() throws SQLException
	{
		return connection.getSchema();
	}

	public void abort(Executor executor) throws SQLException
	{
		// Passes straight through, ignoring the reference count and leaving the session slot as it
		// is.
		connection.abort(executor);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
	{
		connection.setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException
	{
		return connection.getNetworkTimeout();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// The proxy answers for itself first: unwrap(ConnectionProxy.class) or
		// unwrap(Connection.class) returns this proxy, and only other interfaces reach the
		// driver's unwrap.
		return iface.isInstance(this) ? iface.cast(this) : connection.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		// Mirrors unwrap: true when the proxy itself implements iface, otherwise the driver
		// decides.
		return iface.isInstance(this) || connection.isWrapperFor(iface);
	}
}
