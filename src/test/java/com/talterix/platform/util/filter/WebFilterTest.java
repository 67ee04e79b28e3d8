/*
 * Starts one embedded server for the whole class, with four servlets and two filters, and checks
 * through raw HTTP exchanges three things: how WebUtil reads parameters, headers and cookies; how
 * CacheFilter replays a cached page; and how RequestFilter turns requests away. The server, the
 * guard filter and the hit counter are static, so every test shares them. The guard test switches
 * isFilterPost off before it returns. stop empties the three list files under the platform home
 * once the server is down.
 */
package com.talterix.platform.util.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talterix.platform.Platform;
import com.talterix.platform.WebServer;
import com.talterix.platform.util.DateUtil;
import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.StringUtil;
import com.talterix.platform.util.WebUtil;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebFilterTest {

    private static WebServer web;
    /**
     * Kept in a field so the tests can reload lists and set the post window on the same instance
     * the server runs.
     */
    private static RequestFilter guard = new RequestFilter();
    /**
     * Each uncached /page request raises this, so two fresh answers differ while a cached answer
     * repeats the old number.
     */
    private static AtomicInteger hits = new AtomicInteger();

    @BeforeClass
    public static void start() throws Exception {
        // Joins many WebUtil results with "|" so that one assertion checks them all in order.
        web = new WebServer().servlet("/web", new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
                WebUtil.setCookie(res, "user", "张三");
                WebUtil.clearCookie(res, "old");
                res.setContentType("text/plain; charset=UTF-8");
                res.getWriter().write(WebUtil.getInt(req, "n", -1) + "|" + WebUtil.getInt(req, "bad", -1) + "|"
                        + WebUtil.getString(req, "s") + "|" + WebUtil.getString(req, "sql", "refused") + "|"
                        + StringUtil.formatDate(WebUtil.getDate(req, "d")) + "|" + WebUtil.getBoolean(req, "b") + "|"
                        + WebUtil.getQueryString(req, "s") + "|" + WebUtil.getReferer(req) + "|"
                        + WebUtil.getRequestIP(req) + "|" + WebUtil.getRequestSiteURL(req) + "|"
                        + WebUtil.getCookie(req, "user") + "|" + WebUtil.getMapPath("/x.html") + "|"
                        + WebUtil.isGetMethod(req));
            }
        }).servlet("/page/*", new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
                res.setContentType("text/html;charset=utf-8");
                res.getWriter().write("<p>新闻 " + hits.incrementAndGet() + "</p>");
            }
        }).servlet("/web/deep/*", new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse res) {
                // Clears every cookie the request carries; the test checks the Path of the
                // clearing header.
                WebUtil.clearAllCookie(req, res);
            }
        }).servlet("/guard/*", new HttpServlet() {
            // Overriding service instead of doGet lets GET and POST both reach "ok" once the
            // filter lets them through.
            protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
                res.getWriter().write("ok");
            }
        }).filter("/page/*", new CacheFilter()).filter("/guard/*", guard).start();
    }

    @AfterClass
    public static void stop() throws Exception {
        web.stop();
        // Runs after the server stops, so later runs start with empty allow and block lists.
        for (String name : new String[] { "saveip.txt", "stopip.txt", "stopua.txt" }) {
            FileUtil.writeStringToFile(Platform.getHome() + name, "");
        }
    }

    @Test
    public void webUtilReadsTheRequestAndSetsCookies() throws Exception {
        // The test encodes the cookie the same way decodeCookie reverses it, so the body shows 李四
        // even though this response sets 张三.
        String cookie = WebUtil.encodeCookie("user") + "=" + WebUtil.encodeCookie("李四");
        String response = web.get("/web?n=5&flag&bad=x&s=abc&sql=a'--&d=2024-01-02&b=true",
                "Referer: http://127.0.0.1/from\r\nX-Forwarded-For: 10.1.2.3\r\nCookie: " + cookie + "\r\n");
        // The body starts after the blank line that ends the headers.
        String body = response.substring(response.indexOf("\r\n\r\n") + 4);
        // For example, bad=x is not a number, so the default -1 shows, and the sql value a'--
        // comes back as the default "refused". The client IP is taken from X-Forwarded-For,
        // 10.1.2.3.
        assertEquals("5|-1|abc|refused|2024-01-02|true|abc|http://127.0.0.1/from|10.1.2.3|" + web.site() + "|李四|"
                + Platform.getWebRoot() + "x.html|true", body);
        assertTrue(response.contains("Set-Cookie: " + WebUtil.encodeCookie("user") + "=" + WebUtil.encodeCookie("张三")));
        // A cleared cookie is expected to be sent with an empty value.
        assertTrue(response.contains("Set-Cookie: " + WebUtil.encodeCookie("old") + "=;"));
        assertEquals("张三", WebUtil.decodeCookie(WebUtil.encodeCookie("张三")));
    }

    private static String body(String response) {
        return response.substring(response.indexOf("\r\n\r\n") + 4);
    }

    @Test
    public void cacheFilterAnswersAnAddedUrlFromTheCacheForItsLifetime() throws Exception {
        // With a lifetime of 1, the 1500 ms sleep below is enough for the entry to lapse, which
        // means the lifetime is counted in seconds.
        CacheFilterManager.add("/page/a", null, 1);
        assertTrue(CacheFilterManager.isExist("/page/a"));
        String answer = web.get("/page/a", "");
        String first = body(answer);
        String cached = web.get("/page/a", "");
        assertEquals(first, body(cached));
        assertTrue(first.startsWith("<p>新闻 "));
        assertTrue(answer.contains("Content-Type: text/html;charset=utf-8"));
        assertTrue(cached.contains("Content-Type: text/html;charset=utf-8"));
        // /page/b was never added, so both requests reach the servlet and get different counter
        // values.
        assertFalse(body(web.get("/page/b", "")).equals(body(web.get("/page/b", ""))));
        Thread.sleep(1500);
        // After the lifetime has passed, the servlet runs again and the counter in the body has
        // moved on.
        assertFalse(first.equals(body(web.get("/page/a", ""))));
        CacheFilterManager.remove("/page/a");
        assertFalse(CacheFilterManager.isExist("/page/a"));
    }

    @Test
    public void clearAllCookieClearsOnTheCookiesPath() throws Exception {
        String response = web.get("/web/deep/x", "Cookie: a=1\r\n");
        // The clearing header must carry Path=/ even though the request path was /web/deep/x.
        assertTrue(response.contains("Set-Cookie: a=; Path=/; "));
    }

    /**
     * The files must be written before reload, because the guard reads them only when reloaded.
     */
    private static void lists(String saveip, String stopip, String stopua) throws Exception {
        FileUtil.writeStringToFile(Platform.getHome() + "saveip.txt", saveip);
        FileUtil.writeStringToFile(Platform.getHome() + "stopip.txt", stopip);
        FileUtil.writeStringToFile(Platform.getHome() + "stopua.txt", stopua);
        guard.reload();
    }

    @Test
    public void requestFilterTurnsAwayListedAgentsIpsAndPostsOutsideTheWindow() throws Exception {
        String moved = "HTTP/1.1 302";
        lists("", "", "BadBot");
        assertTrue(web.get("/guard/", "User-Agent: BadBot/1.0\r\n").startsWith(moved));
        // A request with no User-Agent header is not blocked by the agent list.
        assertTrue(web.get("/guard/", "").endsWith("ok"));
        assertTrue(web.get("/guard/", "User-Agent: Mozilla\r\n").endsWith("ok"));

        long now = DateUtil.getDate().getTime();
        // Opening the window one to two hours ahead leaves now outside it, so a POST is redirected
        // to "/" while a GET still passes.
        guard.postBeginTime = now + 3600000;
        guard.postCloseTime = now + 7200000;
        guard.isFilterPost = true;
        String refused = web.send("POST", "/guard/", "", "a=1".getBytes());
        assertTrue(refused.startsWith(moved));
        assertTrue(refused.contains("Location: /\r\n"));
        assertTrue(web.get("/guard/", "").endsWith("ok"));
        // Moving the start an hour back puts now inside the window, so the POST passes.
        guard.postBeginTime = now - 3600000;
        assertTrue(web.send("POST", "/guard/", "", "a=1".getBytes()).endsWith("ok"));
        guard.isFilterPost = false;

        lists("", "127.0.0.1", "");
        assertTrue(web.get("/guard/", "").startsWith(moved));
        // Listing the same address in saveip lets it through even though stopip still blocks it.
        lists("127.0.0.1", "127.0.0.1", "");
        assertTrue(web.get("/guard/", "").endsWith("ok"));
    }
}
