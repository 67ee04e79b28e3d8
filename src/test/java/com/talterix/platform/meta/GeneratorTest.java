package com.talterix.platform.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talterix.platform.Platform;
import com.talterix.platform.connection.ConnectionManager;
import com.talterix.platform.meta.generator.CodeGenerator;
import com.talterix.platform.util.DateUtil;
import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.PagedResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Test;

public class GeneratorTest {

    private static String read(File dir, String path) throws Exception {
        return FileUtil.readFileToString(new File(dir, path).getPath());
    }

    private static Connection direct() throws Exception {
        return ConnectionManager.getConnection(Platform.getProperty("platform.connection.driver"),
                Platform.getProperty("platform.connection.url"), Platform.getProperty("platform.connection.username"),
                Platform.getProperty("platform.connection.password"));
    }

    private static String column(String sql) throws Exception {
        try (Connection con = direct(); ResultSet rs = con.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    public void generatedSourcesCompileAndTheDaoRunsAgainstPostgresql() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("gen").toFile();
        String src = dir.getPath() + "/src/";
        CodeGenerator.generate(new DeptMeta(), src, dir.getPath() + "/web/");
        CodeGenerator.generate(new UserInfoMeta(), src, dir.getPath() + "/web/");

        List<String> args = new ArrayList<String>();
        File classes = new File(dir, "classes");
        classes.mkdirs();
        for (String option : new String[] { "-encoding", "UTF-8", "-nowarn", "-d", classes.getPath(), "-cp",
                System.getProperty("java.class.path") }) {
            args.add(option);
        }
        for (String pkg : new String[] { "gen/dept", "gen/user" }) {
            for (File file : new File(src, pkg).listFiles()) {
                args.add(file.getPath());
            }
        }
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, errors, args.toArray(new String[0]));
        assertEquals(errors.toString(), 0, rc);

        assertTrue(read(dir, "src/gen/user/UserInfo.java").contains("public UserInfo setName(String name)"));
        assertTrue(read(dir, "src/gen/user/UserUpdate.java").contains("WebUtil.getString(request, \"age\")"));
        assertFalse(read(dir, "src/gen/user/UserList.java").contains("\"age\""));
        String list = read(dir, "web/admin/UserInfo/UserList.jsp");
        assertTrue(list.contains("&amp;id=<%=obj.getId()%>\""));
        assertTrue(list.contains("((StringMap)request.getAttribute(\"deptId\")).generateSelect("));

        try (Connection con = direct(); Statement st = con.createStatement()) {
            st.execute("DROP TABLE IF EXISTS t_user_info");
            st.execute("CREATE TABLE t_user_info (id SERIAL PRIMARY KEY, name VARCHAR(20), age INT, active BOOLEAN,"
                    + " birthday TIMESTAMP, gender VARCHAR(10), hobby VARCHAR(50), deptId VARCHAR(20), teams VARCHAR(50),"
                    + " createdTime TIMESTAMP)");
        }
        ClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader());
        Class<?> type = loader.loadClass("gen.user.UserInfo");
        Class<?> daoType = loader.loadClass("gen.user.UserInfoDao");
        Object dao = daoType.getConstructor().newInstance();
        List<String> ids = new ArrayList<String>();
        for (String name : new String[] { "张三", "李四" }) {
            Object user = type.getConstructor().newInstance();
            type.getMethod("setName", String.class).invoke(user, name);
            type.getMethod("setAge", Integer.class).invoke(user, 30);
            type.getMethod("setActive", Boolean.class).invoke(user, true);
            type.getMethod("setBirthday", java.util.Date.class).invoke(user, DateUtil.parseDate("2000-01-02"));
            type.getMethod("setHobby", String.class).invoke(user, ",r,s,");
            daoType.getMethod("insert", type).invoke(dao, user);
            ids.add((String) type.getMethod("getId").invoke(user));
        }
        assertEquals("30", column("SELECT age FROM t_user_info WHERE id=" + Integer.parseInt(ids.get(0))));

        Object user = daoType.getMethod("select", String.class).invoke(dao, ids.get(0));
        type.getMethod("setName", String.class).invoke(user, "王五");
        daoType.getMethod("update", type).invoke(dao, user);
        assertEquals("王五", column("SELECT name FROM t_user_info WHERE id=" + Integer.parseInt(ids.get(0))));

        Connection con = ConnectionManager.getConnection();
        try {
            PreparedStatement st = con.prepareStatement("SELECT id FROM t_user_info ORDER BY id",
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            PagedResult page = (PagedResult) daoType.getMethod("selectAll", PreparedStatement.class, int.class, int.class)
                    .invoke(dao, st, 10, 1);
            assertEquals(2, page.getResult().size());
            List<?> top = (List<?>) daoType.getMethod("selectTop", PreparedStatement.class, int.class).invoke(dao, st, 1);
            assertEquals(1, top.size());
            st.close();
        } finally {
            ConnectionManager.closeConnection(con);
        }

        daoType.getMethod("delete", type).invoke(dao, user);
        assertEquals("1", column("SELECT COUNT(*) FROM t_user_info"));
    }
}
