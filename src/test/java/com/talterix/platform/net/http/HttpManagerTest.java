/*
 * Tests HttpManager against an in-process com.sun HttpServer on a free loopback port, which echoes
 * each request back as one pipe-separated line. Each test sends a request through HttpManager and
 * splits the echo to check what went over the wire: query, cookies, referer, user agent,
 * authorization, accept-encoding and body. Tests also check how the response is read: gzip,
 * cookies, headers, redirects, status codes and connection errors. The server starts once per
 * class, and base holds its URL for every test.
 */
package com.talterix.platform.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpManagerTest {

    private static HttpServer server;
    /**
     * Set in startServer once the port is known; handle also reads it to build the redirect
     * target.
     */
    private static String base;

    /**
     * Answers with what it got: method, query, selected headers and body. /gzip answers gzip, /auth
     * asks for Basic authentication, /moved redirects to /echo.
     */
    private static void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        // Challenges only when no Authorization header came, so a client that retries with
        // credentials gets the echo.
        if (path.equals("/auth") && ex.getRequestHeaders().getFirst("Authorization") == null) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
            // A length of -1 tells HttpExchange there is no response body.
            ex.sendResponseHeaders(401, -1);
            ex.close();
            return;
        }
        if (path.equals("/moved")) {
            ex.getResponseHeaders().add("Location", base + "/echo");
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        // The field order fixes the indexes tests read: 0 method, 1 raw query, 2 Cookie, 3
        // Referer, 4 User-Agent, 5 Authorization, 6 Accept-Encoding, 7 body. A missing header or
        // query prints as null, and User-Agent is the header's whole value list.
        String text = ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
                + ex.getRequestHeaders().getFirst("Cookie") + "|" + ex.getRequestHeaders().getFirst("Referer") + "|"
                + ex.getRequestHeaders().get("User-Agent") + "|" + ex.getRequestHeaders().getFirst("Authorization")
                + "|" + ex.getRequestHeaders().getFirst("Accept-Encoding") + "|"
                + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        if (path.equals("/gzip")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // try-with-resources closes the gzip stream before toByteArray runs; closing writes
            // the gzip trailer, and without it the body would be cut short.
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(body);
            }
            body = bos.toByteArray();
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().add("Allow", "GET, POST, OPTIONS");
        ex.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/");
        ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        // /missing still gets the echo body, only with status 404.
        int status = path.equals("/missing") ? 404 : 200;
        // A HEAD response must carry no body, so the length is -1 and nothing is written.
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the OS pick a free port; backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", HttpManagerTest::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static String[] send(HttpRequest request) throws Exception {
        HttpResponse response = HttpManager.send(request);
        // Fails the calling test unless the status is 200; the split limit -1 keeps trailing empty
        // fields, so index 7 exists even for an empty body.
        assertEquals(200, response.getStatusCode());
        assertTrue(response.isSuccess());
        return response.getBody().split("\\|", -1);
    }

    @Test
    public void getWithQueryHeadersCookiesRedirectAndGzipBody() throws Exception {
        assertTrue(HttpManager.getString(base + "/echo?a=1").startsWith("GET|a=1|"));
        // The expected echo shows that the valueless flag parameter and everything after # are not
        // sent, so the query starts with a=1.
        assertTrue(HttpManager.getString(base + "/echo?flag&a=1#x?y").startsWith("GET|a=1|"));
        // setUrl replaces the constructor's URL; the expected query b=2 means the empty c=
        // parameter is dropped too.
        assertEquals("b=2", send(new HttpRequest(base).setUrl(base + "/echo?flag&c=&b=2#x?y"))[1]);
        // The raw query's percent-encoding may vary, so the test decodes it before checking for
        // the space and the Chinese value.
        String query = HttpManager.getString(base + "/echo?q=a%20b&name=张三").split("\\|", -1)[1];
        assertTrue(URLDecoder.decode(query, "UTF-8").contains("q=a b"));
        assertTrue(URLDecoder.decode(query, "UTF-8").contains("name=张三"));
        HttpRequest request = new HttpRequest(base + "/gzip?a=1", HttpRequest.Method.Get)
                .addCookie("c", "1").setReferer("http://127.0.0.1/from").setUserAgent("unit");
        HttpResponse response = HttpManager.send(request);
        // /gzip compresses the echo, so isGzip must be true, and getBody must already be inflated
        // for the split below to find fields.
        assertTrue(response.isGzip());
        String[] echo = response.getBody().split("\\|", -1);
        assertEquals("a=1", echo[1]);
        // Uses contains, not equals, because the Cookie header may carry more than c=1; likewise
        // echo[4] is a list string such as [unit].
        assertTrue(echo[2].contains("c=1"));
        assertEquals("http://127.0.0.1/from", echo[3]);
        assertTrue(echo[4].contains("unit"));
        // The client advertised gzip in Accept-Encoding.
        assertEquals("gzip", echo[6]);
        // sid=42 comes from the Set-Cookie header that every echo response sets.
        assertEquals("42", response.getCookie().get("sid").getValue());
        assertEquals("text/plain; charset=UTF-8", response.getHeader("Content-Type"));

        // /moved answers 302 to /echo; following the redirect yields a GET echo, and send also
        // asserts the final status is 200.
        assertEquals("GET", send(new HttpRequest(base + "/moved").setFollowRedirect(true))[0]);
        HttpResponse missing = HttpManager.send(new HttpRequest(base + "/missing"));
        assertEquals(404, missing.getStatusCode());
        assertFalse(missing.isSuccess());
    }

    @Test
    public void postFormRawAndJsonBodies() throws Exception {
        // Form parameters are sent URL-encoded as UTF-8, so the body at index 7 is the
        // percent-encoded bytes of the value.
        String[] echo = send(new HttpRequest(base + "/echo", HttpRequest.Method.Post).addParameter("name", "你好"));
        assertEquals("POST", echo[0]);
        assertEquals("name=%E4%BD%A0%E5%A5%BD", echo[7]);
        assertEquals("raw text", send(new HttpRequest(base + "/echo", HttpRequest.Method.Post)
                .setBody("raw text", "text/plain"))[7]);
        assertEquals("{\"a\":1}", send(new HttpRequest(base + "/echo", HttpRequest.Method.Post)
                .setJsonBody("{\"a\":1}"))[7]);
    }

    @Test
    public void multipartPostAndPutSendFiles() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        String[] echo = send(new HttpRequest(base + "/echo", HttpRequest.Method.MultipartPost)
                .addParameter("title", "年度报告").addFile("doc", file.getPath()));
        // The multipart body holds part headers carrying the name and filename, followed by the
        // file's bytes, and all of it is echoed as text.
        assertTrue(echo[7].contains("name=\"title\""));
        assertTrue(echo[7].contains("年度报告"));
        assertTrue(echo[7].contains("filename=\"" + file.getName() + "\""));
        assertTrue(echo[7].contains("file body"));

        // For the PUT only the status is checked; the loop below checks whether the file handle
        // was released.
        HttpResponse put = HttpManager.send(new HttpRequest(base + "/echo", HttpRequest.Method.Put)
                .addFile("doc", file.getPath()));
        assertEquals(200, put.getStatusCode());
        assertTrue(put.isSuccess());
        // On Linux, /proc/self/fd lists this process's open descriptors as links, and
        // getCanonicalPath resolves each link to its target. A match would mean the uploaded file
        // is still open after the PUT.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals("PUT 后文件仍打开", file.getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test
    public void deleteHeadOptionsTraceAndAuthentication() throws Exception {
        for (HttpRequest.Method method : new HttpRequest.Method[] { HttpRequest.Method.Delete,
                HttpRequest.Method.Head, HttpRequest.Method.Trace }) {
            // For HEAD the handler returns status 200 with no body; DELETE and TRACE get the echo.
            HttpResponse response = HttpManager.send(new HttpRequest(base + "/echo", method));
            assertEquals(method.name(), 200, response.getStatusCode());
            assertTrue(response.isSuccess());
        }
        HttpResponse options = HttpManager.send(new HttpRequest(base + "/echo", HttpRequest.Method.Options));
        // getOption is expected to expose the Allow header the handler sets, which lists OPTIONS.
        assertTrue(options.getOption().contains("OPTIONS"));

        int port = server.getAddress().getPort();
        // /auth first answers 401 with a Basic challenge; the credentials are registered for this
        // host and port, and the echo must show the Authorization header of the retried request.
        String[] echo = send(new HttpRequest(base + "/auth").setAuthentication("127.0.0.1", port, "u", "p"));
        // For "u:p" the expected header is "Basic dTpw".
        assertEquals("Basic " + Base64.getEncoder().encodeToString("u:p".getBytes()), echo[5]);
    }

    @Test
    public void batchIsKeyedByTheCallersUrlsAndRefusedConnectionIsMinusOne() throws Exception {
        int closed;
        // Binding port 0 and then closing the socket leaves a port nothing listens on, so
        // connecting there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String host = base.substring("http://".length());
        // The first URL has no scheme and its query has an empty value; results must still be
        // found under these exact strings.
        String[] url = { host + "/echo?b=2&a=1&empty=", base + "/echo", "http://127.0.0.1:" + closed + "/none" };
        Map<String, HttpResponse> result = HttpManager.send(url, 2);
        assertEquals(3, result.size());
        assertEquals(200, result.get(url[0]).getStatusCode());
        assertTrue(result.get(url[1]).getBody().startsWith("GET|"));
        HttpResponse refused = result.get(url[2]);
        // A connection failure comes back as a response with status -1 and the exception's text as
        // its message, instead of being thrown.
        assertEquals(-1, refused.getStatusCode());
        assertFalse(refused.isSuccess());
        assertNotNull(refused.getMessage());
        assertTrue(refused.getMessage().startsWith("java.net.ConnectException"));
    }
}
