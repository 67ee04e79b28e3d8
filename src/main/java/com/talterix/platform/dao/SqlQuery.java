package com.talterix.platform.dao;

import com.talterix.platform.connection.ConnectionManager;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

/**
 * ORM SQL生成类
 * 
 */
public class SqlQuery
{
	/**
	 * 要查询的字段
	 */
	private String selectField = null;

	/**
	 * 查询的数据表名称
	 */
	private String fromTable = null;
	
	/**
	 * 排序字段
	 */
	private String orderField = null;

	/**
	 * 是否设置了条件
	 */
	private boolean isSetCondition = false;

	/**
	 * 基础条件列表
	 */
	private List<String> nameList = null;

	/**
	 * 值信息列表
	 */
	private List<String> valueList = null;

	/**
	 * 下一个比较条件与前一条件的连接方式
	 */
	private String joiner = " AND ";

	/**
	 * 构造方法
	 * 
	 */
	private SqlQuery()
	{
	}

	/**
	 * 获取一个SQL语句构造器实例
	 * 
	 * @return SQL语句构造器实例
	 */
	public static SqlQuery getInstance()
	{
		return new SqlQuery();
	}

	/**
	 * 设置要查询的字段
	 * 
	 * @param field 字段列表
	 * @return SQL语句构造器实例
	 */
	public SqlQuery select(String field)
	{
		// An empty field is ignored and the earlier value is kept. If select is never set, getSql
		// writes "null" in its place.
		if (!StringUtil.isEmpty(field))
		{
			selectField = field;
		}

		return this;
	}

	/**
	 * 设置要查询的数据表列表
	 * 
	 * @param table 要查询的数据表
	 * @return SQL语句构造器实例
	 */
	public SqlQuery from(String table)
	{
		if (!StringUtil.isEmpty(table))
		{

			fromTable = table;
		}

		return this;
	}

	/**
	 * 设置字段等于指定值
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 * @return SQL语句构造器实例
	 */
	public SqlQuery equal(String name, String value)
	{
		return condition(name, "=", value);
	}

	/**
	 * 设置字段不等于指定值
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 * @return SQL查询构造器实例
	 */
	public SqlQuery notEqual(String name, String value)
	{
		return condition(name, "<>", value);
	}

	/**
	 * 设置字段小于指定值
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 * @return SQL查询构造器实例
	 */
	public SqlQuery lessThan(String name, String value)
	{
		return condition(name, "<", value);
	}

	/**
	 * 设置字段小于或等于指定值
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 * @param isEqual 是否等于 字段值
	 * @return SQL查询构造器实例
	 */
	public SqlQuery lessThan(String name, String value, boolean isEqual)
	{
		return condition(name, isEqual ? "<=" : "<", value);
	}

	/**
	 * 设置字段大于指定值
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 * @return SQL查询构造器实例
	 */
	public SqlQuery greatThan(String name, String value)
	{
		return condition(name, ">", value);
	}

	/**
	 * 设置字段大于或等于指定值
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 * @param isEqual 是否等于 字段值
	 * @return SQL查询构造器实例
	 */
	public SqlQuery greatThan(String name, String value, boolean isEqual)
	{
		return condition(name, isEqual ? ">=" : ">", value);
	}

	/**
	 * 设置字段等于指定值
	 * 
	 * @param name 字段名
	 * @param value 字段值
	 * @return SQL查询构造器实例
	 */
	public SqlQuery and(String name, String value)
	{
		if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(value))
		{
			if (!isSetCondition)
			{
				isSetCondition = true;

				nameList = new LinkedList<String>();
				valueList = new LinkedList<String>();

				// The first condition creates both lists and gets no leading AND. Later conditions
				// are prefixed with AND. The lists stay in step, so entry i of valueList binds the
				// i-th "?".
				nameList.add(" " + name + "=?");

				valueList.add(value);
			}
			else
			{
				nameList.add(" AND " + name + "=?");

				valueList.add(value);
			}

		}
		else
		{
			return this;
		}

		return this;
	}

	/**
	 * 设置分组条件或
	 * 
	 * @return SQL查询构造器实例
	 */
	public SqlQuery or()
	{
		joiner = " OR ";
		return this;
	}

	/**
	 * 设置分组条件与
	 * 
	 * @return SQL查询构造器实例
	 */
	public SqlQuery and()
	{
		joiner = " AND ";
		return this;
	}

	/**
	 * 添加一个比较条件，与前一条件以 or()/and() 设置的方式连接，之后恢复为 AND
	 * 
	 * @param name 字段名称
	 * @param operator 比较运算符
	 * @param value 字段值
	 * @return SQL查询构造器实例
	 */
	private SqlQuery condition(String name, String operator, String value)
	{
		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(value))
		{
			return this;
		}

		if (!isSetCondition)
		{
			isSetCondition = true;

			nameList = new LinkedList<String>();
			valueList = new LinkedList<String>();

			nameList.add(" " + name + operator + "?");
		}
		else
		{
			nameList.add(joiner + name + operator + "?");
		}

		valueList.add(value);
		joiner = " AND ";

		return this;
	}

	/**
	 * 模糊查询
	 * 
	 * @param field 字段名称
	 * @param value 字段值
	 * @return SQL查询构造器实例
	 */
	public SqlQuery like(String field, String value)
	{
		if (!StringUtil.isEmpty(field) && !StringUtil.isEmpty(value))
		{
			if (!isSetCondition)
			{
				isSetCondition = true;

				nameList = new LinkedList<String>();
				valueList = new LinkedList<String>();

				nameList.add(" " + field + " LIKE ?");

				// The value is wrapped for a substring match, for example "ab" becomes "%ab%".
				valueList.add("%" + value + "%");
			}
			else
			{
				nameList.add(" AND " + field + " LIKE ?");

				valueList.add("%" + value + "%");
			}
		}
		else
		{
			return this;
		}

		return this;
	}

	/**
	 * 设置OR的分组条件
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 * @return SQL语句构造器实例
	 */
	public SqlQuery or(String name, String value)
	{
		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(value))
		{
			return this;
		}

		// OR is added only after a condition exists. An OR given first is dropped.
		if (isSetCondition)
		{
			nameList.add(" OR " + name + "=?");

			valueList.add(value);
		}

		return this;
	}

	/**
	 * 设置排序字段
	 * 
	 * @param name 字段名称
	 * @param isDesc 是否逆序排列
	 * @return SQL构造器实例
	 */
	public SqlQuery orderBy(String name, boolean isDesc)
	{
		// 判空
		if(StringUtil.isEmpty(name))
		{
			return this;
		}
		
		if(this.orderField == null)
		{
			this.orderField = " " + name + (isDesc ? " DESC" : " ASC");
		}
		else
		{			
			// Example: orderBy("a", true) then orderBy("b", false) gives " a DESC,b ASC".
			this.orderField = this.orderField + "," + name + (isDesc ? " DESC" : " ASC");
		}

		return this;
	}

	/**
	 * 根据查询语句获取SQL语句
	 * 
	 * @return 生成的SQL语句
	 */
	public String getSql()
	{
		StringBuilder sb = new StringBuilder();

		// Field and table names are inserted verbatim. Only values go through "?" placeholders.
		sb.append("SELECT " + selectField + " FROM " + fromTable);

		if (this.isSetCondition)
		{
			sb.append(" WHERE ");

			// Example: select("id").from("t").and("x","1").like("n","ab") gives "SELECT id FROM t
			// WHERE  x=? AND n LIKE ?" with parameters ["1", "%ab%"].
			for (int i = 0; i < nameList.size(); i++)
			{
				sb.append(nameList.get(i));
			}
		}

		if(this.orderField != null)
		{
			sb.append(" ORDER BY");

			sb.append(this.orderField);
		}

		return sb.toString();
	}

	/**
	 * 获取SQL语句的查询参数
	 * 
	 * @return SQL语句查询参数
	 */
	public List<String> getParameter()
	{
		// This is null until a condition has been added.
		return valueList;
	}

	/**
	 * 根据当前查询条件构造一个SQL查询语句对象
	 * 
	 * 语句在当前线程由 ConnectionManager 取得的连接上准备，请在 getConnection 与
	 * closeConnection 之间调用并使用；失败时记录日志并返回 null
	 * 
	 * @return SQL语句对象
	 */
	public Statement getStatement()
	{
		Connection con = ConnectionManager.getConnection();

		if (con == null)
		{
			return null;
		}

		try
		{
			PreparedStatement st = con.prepareStatement(getSql());

			for (int i = 0; i < StringUtil.size(valueList); i++)
			{
				st.setString(i + 1, valueList.get(i));
			}

			return st;
		}
		catch (SQLException e)
		{
			LogManager.getLog(SqlQuery.class).error("构造SQL语句失败！" + getSql(), e);
			return null;
		}
		finally
		{
			ConnectionManager.closeConnection(con);
		}
	}
}
