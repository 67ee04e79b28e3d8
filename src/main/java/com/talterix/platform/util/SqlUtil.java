/*
 * Typed helpers that read columns from a ResultSet into boxed values and bind boxed values to
 * PreparedStatement parameters by index.
 */
package com.talterix.platform.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**********************************************************
 * 
 * 数据库读写工具类，供生成的数据访问类使用；值为 null 时读写 SQL NULL
 *
 **********************************************************/
public final class SqlUtil {

    private SqlUtil() {
    }

    public static String getString(ResultSet rs, String column) throws SQLException {
        return rs.getString(column);
    }

    public static String getString(ResultSet rs, int column) throws SQLException {
        return rs.getString(column);
    }

    public static Integer getInteger(ResultSet rs, String column) throws SQLException {
        int value = rs.getInt(column);
        // getInt returns 0 for SQL NULL, so wasNull, checked right after the read, is what tells a
        // real 0 from NULL.
        return rs.wasNull() ? null : Integer.valueOf(value);
    }

    public static Boolean getBoolean(ResultSet rs, String column) throws SQLException {
        boolean value = rs.getBoolean(column);
        return rs.wasNull() ? null : Boolean.valueOf(value);
    }

    public static Date getDate(ResultSet rs, String column) throws SQLException {
        Timestamp value = rs.getTimestamp(column);
        // The Timestamp is turned into a plain Date through its millisecond value.
        return value == null ? null : new Date(value.getTime());
    }

    public static void setString(PreparedStatement ps, int index, String value) throws SQLException {
        if (value == null) {
            // setNull needs the column's SQL type, so each setter passes the matching Types code.
            ps.setNull(index, Types.VARCHAR);
        } else {
            ps.setString(index, value);
        }
    }

    public static void setInteger(PreparedStatement ps, int index, Integer value) throws SQLException {
        if (value == null) {
            ps.setNull(index, Types.INTEGER);
        } else {
            // Unboxed only after the null check, so it cannot throw NullPointerException.
            ps.setInt(index, value);
        }
    }

    public static void setBoolean(PreparedStatement ps, int index, Boolean value) throws SQLException {
        if (value == null) {
            ps.setNull(index, Types.BOOLEAN);
        } else {
            ps.setBoolean(index, value);
        }
    }

    public static void setDate(PreparedStatement ps, int index, Date value) throws SQLException {
        if (value == null) {
            ps.setNull(index, Types.TIMESTAMP);
        } else {
            // Wrapped as a Timestamp so the time of day is kept along with the date.
            ps.setTimestamp(index, new Timestamp(value.getTime()));
        }
    }
}
