/*
 * End-to-end test of the code generator. Setup, run once per class, generates Java sources and JSP
 * pages from DeptMeta and UserInfoMeta into a temporary folder, compiles the sources with the
 * system Java compiler, loads them through a dedicated class loader and recreates the tables in
 * the configured database. The tests check generated text, drive the generated DAO by reflection,
 * precompile every page with Jasper's JspC, and run the generated actions behind a small
 * controller servlet in the embedded server, verifying with direct SQL. dir and loader are static
 * state set by setup and read by every test.
 */
package com.talterix.platform.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talterix.platform.Platform;
import com.talterix.platform.WebServer;
import com.talterix.platform.connection.ConnectionManager;
import com.talterix.platform.meta.generator.CodeGenerator;
import com.talterix.platform.mvc.Action;
import com.talterix.platform.mvc.ActionResult;
import com.talterix.platform.util.DateUtil;
import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.PagedResult;
import com.talterix.platform.util.ScriptUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.tools.ToolProvider;

import org.apache.jasper.JspC;
import org.junit.BeforeClass;
import org.junit.Test;

public class GeneratorTest {

    /**
     * Temporary root holding the src, web, classes and jspc output.
     */
    private static File dir;
    /**
     * Loads the compiled generated classes, with the test's own class loader as parent for
     * platform classes.
     */
    private static ClassLoader loader;

    /**
     * The controller servlet of README's generator section: runs the action that operation names
     * and hands on its result.
     */
    private static class Controller extends HttpServlet {

        /**
         * Operation names mapped to actions; the test fills it before the server starts.
         */
        private final Map<String, Action> actions = new HashMap<String, Action>();

        protected void service(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
            // Parameters are decoded as GBK to match the GBK form bytes the test posts, and the
            // response is declared GBK to match the harness charset.
            request.setCharacterEncoding("GBK");
            response.setContentType("text/html; charset=GBK");
            // operation must name an action in the map; the result type then picks forwarding to a
            // page, writing script text as is, or wrapping the message in an alert that goes back.
            ActionResult result = actions.get(request.getParameter("operation")).execute(request, response);
            if (result.getType() == ActionResult.Type.Page) {
                request.getRequestDispatcher(result.getContent()).forward(request, response);
            } else if (result.getType() == ActionResult.Type.Script) {
                response.getWriter().print(result.getContent());
            } else {
                response.getWriter().print(ScriptUtil.alert(result.getContent(), "back"));
            }
        }
    }

    private static String read(String path) throws Exception {
        return FileUtil.readFileToString(new File(dir, path).getPath());
    }

    private static Connection direct() throws Exception {
        return ConnectionManager.getConnection(Platform.getProperty("platform.connection.driver"),
                Platform.getProperty("platform.connection.url"), Platform.getProperty("platform.connection.username"),
                Platform.getProperty("platform.connection.password"));
    }

    /**
     * Binds the values in order on its own connection and returns the first column of the first
     * row as text, or null when no row matches; with RETURNING it also serves to insert.
     */
    private static String column(String sql, Object... values) throws Exception {
        try (Connection con = direct(); PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                st.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    @BeforeClass
    public static void generateAndCompile() throws Exception {
        // A new temporary folder per run keeps output from earlier runs out of the compile.
        dir = java.nio.file.Files.createTempDirectory("gen").toFile();
        String src = dir.getPath() + "/src/";
        CodeGenerator.generate(new DeptMeta(), src, dir.getPath() + "/web/");
        CodeGenerator.generate(new UserInfoMeta(), src, dir.getPath() + "/web/");

        List<String> args = new ArrayList<String>();
        File classes = new File(dir, "classes");
        classes.mkdirs();
        // Compiles against the test's classpath so generated code can use platform classes;
        // compiler messages go to errors.
        for (String option : new String[] { "-encoding", "UTF-8", "-nowarn", "-d", classes.getPath(), "-cp",
                System.getProperty("java.class.path") }) {
            args.add(option);
        }
        // Only the two generated packages are compiled; listFiles gives null, failing the loop, if
        // a package folder was not generated.
        for (String pkg : new String[] { "gen/dept", "gen/user" }) {
            for (File file : new File(src, pkg).listFiles()) {
                args.add(file.getPath());
            }
        }
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // Null streams select the default input and output; a nonzero return code fails setup with
        // the compiler messages as the assertion text.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, errors, args.toArray(new String[0]));
        assertEquals(errors.toString(), 0, rc);
        loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, GeneratorTest.class.getClassLoader());

        // SERIAL keys let the database assign ids, which the test later reads back from the
        // objects after insert.
        try (Connection con = direct(); Statement st = con.createStatement()) {
            st.execute("DROP TABLE IF EXISTS t_user_info");
            st.execute("CREATE TABLE t_user_info (id SERIAL PRIMARY KEY, name VARCHAR(20), age INT, active BOOLEAN,"
                    + " birthday TIMESTAMP, gender VARCHAR(10), hobby VARCHAR(50), deptId VARCHAR(20), teams VARCHAR(50),"
                    + " createdTime TIMESTAMP)");
            st.execute("DROP TABLE IF EXISTS t_dept");
            st.execute("CREATE TABLE t_dept (id SERIAL PRIMARY KEY, name VARCHAR(20))");
        }
    }

    @Test
    public void generatedSourcesCompileAndTheDaoRunsAgainstPostgresql() throws Exception {
        // Spot checks on generated text: chaining setters, request parsing of age in the update
        // action, no reference to age in the list action, and GBK list-page markup with an escaped
        // id link and a department select.
        assertTrue(read("src/gen/user/UserInfo.java").contains("public UserInfo setName(String name)"));
        assertTrue(read("src/gen/user/UserUpdate.java").contains("WebUtil.getString(request, \"age\")"));
        assertFalse(read("src/gen/user/UserList.java").contains("\"age\""));
        String list = new String(java.nio.file.Files.readAllBytes(new File(dir, "web/admin/UserInfo/UserList.jsp").toPath()), "GBK");
        assertTrue(list.contains("&amp;id=<%=obj.getId()%>\""));
        assertTrue(list.contains("((StringMap)request.getAttribute(\"deptId\")).generateSelect("));

        // Generated types are reachable only through loader, so every call below goes through
        // reflection.
        Class<?> type = loader.loadClass("gen.user.UserInfo");
        Class<?> daoType = loader.loadClass("gen.user.UserInfoDao");
        Object dao = daoType.getConstructor().newInstance();
        List<Integer> ids = new ArrayList<Integer>();
        for (String name : new String[] { "张三", "李四" }) {
            Object user = type.getConstructor().newInstance();
            type.getMethod("setName", String.class).invoke(user, name);
            type.getMethod("setAge", Integer.class).invoke(user, 30);
            type.getMethod("setActive", Boolean.class).invoke(user, true);
            type.getMethod("setBirthday", java.util.Date.class).invoke(user, DateUtil.parseDate("2000-01-02"));
            type.getMethod("setHobby", String.class).invoke(user, ",r,s,");
            daoType.getMethod("insert", type).invoke(dao, user);
            // getId returns a String that is parsed, so insert must set the database-generated key
            // on the object.
            ids.add(Integer.valueOf((String) type.getMethod("getId").invoke(user)));
        }
        assertEquals("30", column("SELECT age FROM t_user_info WHERE id=?", ids.get(0)));

        // user now refers to the row read back by select; this same object is deleted later.
        Object user = daoType.getMethod("select", String.class).invoke(dao, ids.get(0).toString());
        type.getMethod("setName", String.class).invoke(user, "王五");
        daoType.getMethod("update", type).invoke(dao, user);
        assertEquals("王五", column("SELECT name FROM t_user_info WHERE id=?", ids.get(0)));

        // selectAll and selectTop take a statement the caller prepares on the ConnectionManager
        // connection, here scroll-insensitive and read-only; with 10 and 1 the page must hold both
        // rows, and selectTop with 1 only one.
        Connection con = ConnectionManager.getConnection();
        try {
            PreparedStatement st = con.prepareStatement("SELECT id FROM t_user_info WHERE id IN (?, ?) ORDER BY id",
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            st.setInt(1, ids.get(0));
            st.setInt(2, ids.get(1));
            PagedResult page = (PagedResult) daoType.getMethod("selectAll", PreparedStatement.class, int.class, int.class)
                    .invoke(dao, st, 10, 1);
            assertEquals(2, page.getResult().size());
            List<?> top = (List<?>) daoType.getMethod("selectTop", PreparedStatement.class, int.class).invoke(dao, st, 1);
            assertEquals(1, top.size());
            st.close();
        } finally {
            ConnectionManager.closeConnection(con);
        }

        // Deleting the first user must leave the second untouched.
        daoType.getMethod("delete", type).invoke(dao, user);
        assertNull(column("SELECT id FROM t_user_info WHERE id=?", ids.get(0)));
        assertEquals("李四", column("SELECT name FROM t_user_info WHERE id=?", ids.get(1)));
    }

    @Test
    public void everyGeneratedPageCompiles() throws Exception {
        // JspC translates and compiles every page under web against the generated classes and the
        // test classpath, and any page error fails the test; one known page class is then checked
        // to exist.
        JspC jspc = new JspC();
        jspc.setUriroot(new File(dir, "web").getPath());
        jspc.setOutputDir(new File(dir, "jspc").getPath());
        jspc.setClassPath(new File(dir, "classes").getPath() + File.pathSeparator + System.getProperty("java.class.path"));
        jspc.setJavaEncoding("UTF-8");
        jspc.setCompile(true);
        jspc.setFailOnError(true);
        jspc.execute();
        assertTrue(new File(dir, "jspc/org/apache/jsp/admin/UserInfo/UserLock_jsp.class").isFile());
    }

    private static String post(WebServer web, String path, String form) throws Exception {
        // The form is sent as GBK bytes to match the controller's request encoding.
        return web.send("POST", path, "Content-Type: application/x-www-form-urlencoded\r\n", form.getBytes("GBK"));
    }

    @Test
    public void generatedActionsListInsertViewUpdateAndDeleteThroughTheController() throws Exception {
        Controller controller = new Controller();
        for (String name : new String[] { "UserList", "UserInsert", "UserSelect", "UserUpdate", "UserDelete" }) {
            // Each generated action is registered under sys plus its class name, the operation
            // names the requests below use.
            controller.actions.put("sys" + name, (Action) loader.loadClass("gen.user." + name).getConstructor().newInstance());
        }
        // The server serves the generated pages with the generated classes on its loader, routes
        // /admin/do to the controller and reads replies as GBK.
        WebServer web = new WebServer().pages(new File(dir, "web").getPath(), loader).servlet("/admin/do", controller)
                .charset("GBK").start();
        try {
            assertTrue(web.get("/admin/do?operation=sysUserInsert", "").contains("<title>新增用户 - 用户</title>"));
            // RETURNING gives the new department id so it can be posted.
            String dept = column("INSERT INTO t_dept (name) VALUES (?) RETURNING id", "研发");
            // The department id is posted as teams and hobby twice; the check after it expects
            // deptId to stay null.
            String inserted = post(web, "/admin/do?operation=sysUserInsert",
                    "name=赵六&age=41&active=true&birthday=2001-02-03&gender=f&hobby=r&hobby=s&teams=" + dept);
            assertTrue(inserted, inserted.contains("新增用户成功"));
            String id = column("SELECT id FROM t_user_info WHERE name=?", "赵六");
            assertNull(column("SELECT deptId FROM t_user_info WHERE id=?", Integer.valueOf(id)));

            assertTrue(web.get("/admin/do?operation=sysUserList", "").contains(">赵六</td>"));
            String view = web.get("/admin/do?operation=sysUserSelect&id=" + id, "");
            // The detail page must show the name, the yes rendering of active and the department
            // name reached through teams.
            assertTrue(view, view.contains(">赵六</td>") && view.contains(">是</td>") && view.contains("/研发/"));
            assertTrue(view, view.contains("名称：</td><td class=\"itemRight\"></td>"));
            String edit = web.get("/admin/do?operation=sysUserUpdate&id=" + id, "");
            assertTrue(edit, edit.contains("value=\"赵六\"") && edit.contains("name=\"age\" id=\"age\" value=\"41\""));
            // Changes name and age and sets active false; the database must then hold the new
            // name.
            String updated = post(web, "/admin/do?operation=sysUserUpdate",
                    "id=" + id + "&name=钱七&age=42&active=false&gender=m&hobby=s");
            assertTrue(updated, updated.contains("修改用户成功"));
            assertEquals("钱七", column("SELECT name FROM t_user_info WHERE id=?", Integer.valueOf(id)));
            // Delete runs from a GET with the id and must remove the row.
            assertTrue(web.get("/admin/do?operation=sysUserDelete&id=" + id, "").contains("删除用户成功"));
            assertNull(column("SELECT id FROM t_user_info WHERE id=?", Integer.valueOf(id)));
        } finally {
            // Stops the server even when an assertion fails.
            web.stop();
        }
    }
}
