/*
 * JUnit tests against the PostgreSQL database named in the platform properties. They cover nested
 * connection requests that share one connection which only the outer close commits or rolls back,
 * the C3P0 pool throwing before eleven connections are handed out, JNDI lookups answered by a
 * proxy naming context, and the WHERE conditions SqlQuery builds. Helpers open direct connections
 * through ConnectionManager to set up tables and count rows, and createTables recreates every
 * table once before the tests.
 */
package com.talterix.platform.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talterix.platform.Platform;
import com.talterix.platform.connection.pool.C3P0PoolProvider;
import com.talterix.platform.dao.SqlQuery;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

public class ConnectionTest {

    /**
     * java:comp/env as a servlet container gives it: jdbc/platform is a DataSource
     */
    public static class ContainerContextFactory implements InitialContextFactory {
        /**
         * Builds a proxy Context whose lookup answers java:comp/env with the proxy itself and
         * jdbc/platform with a PostgreSQL data source from the platform connection settings; every
         * other method returns null.
         */
        public Context getInitialContext(Hashtable<?, ?> environment) {
            final PGSimpleDataSource ds = new PGSimpleDataSource();
            ds.setUrl(Platform.getProperty("platform.connection.url"));
            ds.setUser(Platform.getProperty("platform.connection.username"));
            ds.setPassword(Platform.getProperty("platform.connection.password"));
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
                    (proxy, method, args) -> {
                        if (!method.getName().equals("lookup")) {
                            return null;
                        }
                        if ("java:comp/env".equals(args[0])) {
                            // Returning the proxy lets a caller look up java:comp/env and then
                            // jdbc/platform on the result.
                            return proxy;
                        }
                        if ("jdbc/platform".equals(args[0])) {
                            return ds;
                        }
                        // Any other name fails with NameNotFoundException.
                        throw new NameNotFoundException(String.valueOf(args[0]));
                    });
        }
    }

    /**
     * Connection built from the explicit driver, URL and credential properties, used for setup and
     * row checks.
     */
    private static Connection direct() throws Exception {
        return ConnectionManager.getConnection(Platform.getProperty("platform.connection.driver"),
                Platform.getProperty("platform.connection.url"), Platform.getProperty("platform.connection.username"),
                Platform.getProperty("platform.connection.password"));
    }

    private static int count(String table) throws Exception {
        // Counts rows on its own connection, which try-with-resources closes along with the result
        // set.
        try (Connection con = direct(); ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM " + table)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @BeforeClass
    public static void createTables() throws Exception {
        try (Connection con = direct(); Statement st = con.createStatement()) {
            st.execute("DROP TABLE IF EXISTS t_conn");
            st.execute("CREATE TABLE t_conn (id INT, name VARCHAR(20))");
            st.execute("DROP TABLE IF EXISTS t_defer");
            // The unique check is deferred to commit, so a duplicate insert succeeds at first and
            // fails only when the transaction commits; the nesting test uses this to make a commit
            // fail.
            st.execute("CREATE TABLE t_defer (id INT UNIQUE DEFERRABLE INITIALLY DEFERRED)");
            st.execute("DROP TABLE IF EXISTS t_query");
            st.execute("CREATE TABLE t_query (id INT, name VARCHAR(20))");
            // Five fixed rows, ids 1 to 5 named a to e, for the SqlQuery assertions.
            st.execute("INSERT INTO t_query VALUES (1,'a'),(2,'b'),(3,'c'),(4,'d'),(5,'e')");
        }
    }

    /**
     * Takes an outer connection with getConnection(false) and an inner one that must be the same
     * object; closing the inner one leaves it open, and only the outer close, with the given
     * commit flag, ends the transaction and empties session.
     */
    private static void insertNested(boolean isCommit) throws SQLException {
        Connection outer = ConnectionManager.getConnection(false);
        Connection inner = ConnectionManager.getConnection();
        assertSame(outer, inner);
        PreparedStatement st = inner.prepareStatement("INSERT INTO t_conn VALUES (1, 'x')");
        st.executeUpdate();
        st.close();
        ConnectionManager.closeConnection(inner);
        assertFalse(outer.isClosed());
        ConnectionManager.closeConnection(outer, isCommit);
        assertTrue(outer.isClosed());
        assertNull(ConnectionManager.session.get());
    }

    @Test
    public void nestedConnectionsShareOneAndTheOuterCloseCommitsOrRollsBack() throws Exception {
        // The first pass rolls back, leaving the table empty; the second commits one row.
        insertNested(false);
        assertEquals(0, count("t_conn"));
        insertNested(true);
        assertEquals(1, count("t_conn"));
        Connection con = ConnectionManager.getConnection();
        assertFalse(con.isClosed());
        ConnectionManager.closeConnection(con);

        Connection failing = ConnectionManager.getConnection(false);
        // Inserting id 1 twice passes now, and the deferred unique check fails at commit.
        failing.createStatement().execute("INSERT INTO t_defer VALUES (1), (1)");
        // closeConnection must not throw on the failed commit, and must still close the connection
        // and empty session.
        ConnectionManager.closeConnection(failing, true);
        assertTrue(failing.isClosed());
        assertNull(ConnectionManager.session.get());
    }

    @Test
    public void poolGivesConnectionsAndPassesOnAnExhaustedPool() throws Exception {
        C3P0PoolProvider pool = new C3P0PoolProvider();
        List<Connection> list = new ArrayList<Connection>();
        try {
            // Eleven requests in all; the pool must throw SQLException before the loop ends.
            for (int i = 0; i <= 10; i++) {
                Connection con = pool.getConnection();
                assertNotNull(con);
                list.add(con);
            }
            // Reached only if all eleven requests succeed.
            fail("连接池已满时应抛出异常");
        } catch (SQLException e) {
            // Connections already handed out must stay usable once the pool is exhausted.
            assertTrue(list.get(0).createStatement().executeQuery("SELECT 1").next());
        } finally {
            // Every acquired connection is closed even when an assertion fails.
            for (Connection con : list) {
                con.close();
            }
        }
    }

    @Test
    public void jndiDataSourceFromTheContainer() throws Exception {
        // InitialContext objects created after this use ContainerContextFactory; the setting stays
        // in the JVM for any later test.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ContainerContextFactory.class.getName());
        try (Connection con = new JNDIConnectionProvider().getConnection()) {
            assertTrue(con.isValid(1));
        }
        // The lookup by name through ConnectionManager must also reach the data source.
        try (Connection con = ConnectionManager.getConnection("jdbc/platform")) {
            assertTrue(con.isValid(1));
        }
    }

    /**
     * Keeps a ConnectionManager connection open while SqlQuery builds and runs its statement, then
     * releases it; the ids are concatenated in row order, so rows 1 and 2 give "12".
     */
    private static String ids(SqlQuery query) throws Exception {
        Connection con = ConnectionManager.getConnection();
        try {
            Statement st = query.getStatement();
            StringBuilder sb = new StringBuilder();
            ResultSet rs = ((PreparedStatement) st).executeQuery();
            while (rs.next()) {
                sb.append(rs.getInt(1));
            }
            st.close();
            return sb.toString();
        } finally {
            ConnectionManager.closeConnection(con);
        }
    }

    private static SqlQuery query() {
        // Each query selects id from t_query; with orderBy("id", false) the expected strings show
        // ascending order.
        return SqlQuery.getInstance().select("id").from("t_query").orderBy("id", false);
    }

    @Test
    public void sqlQueryConditionsSelectTheRightRows() throws Exception {
        // The expected strings show lessThan and greatThan are strict unless the third argument is
        // true, and or() joins conditions with OR.
        assertEquals("3", ids(query().equal("id", "3")));
        assertEquals("1245", ids(query().notEqual("name", "c")));
        assertEquals("12", ids(query().lessThan("id", "3")));
        assertEquals("123", ids(query().lessThan("id", "3", true)));
        assertEquals("45", ids(query().greatThan("id", "3")));
        assertEquals("345", ids(query().greatThan("id", "3", true)));
        assertEquals("15", ids(query().equal("id", "1").or().equal("id", "5")));
        assertEquals("2", ids(query().greatThan("id", "1").and().lessThan("id", "3")));
        // and("name", "b") followed by like on name must still select only row 2.
        assertEquals("2", ids(query().and("name", "b").like("name", "b")));
    }
}
