package com.talterix.platform;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;

/**
 * Embedded Jetty on 127.0.0.1 for the servlet tests, and raw HTTP requests to it.
 */
public class WebServer {

    private final Server server = new Server();
    private final ServletContextHandler context = new ServletContextHandler();
    /**
     * Stays 0 until start copies in the connector's actual local port.
     */
    private int port;
    private String charset = "UTF-8";

    public WebServer servlet(String path, HttpServlet servlet) {
        context.addServlet(new ServletHolder(servlet), path);
        return this;
    }

    public WebServer filter(String path, Filter filter) {
        // The filter sees only requests arriving directly, not forwards or includes.
        context.addFilter(new FilterHolder(filter), path, EnumSet.of(DispatcherType.REQUEST));
        return this;
    }

    /**
     * Serves the JSP pages under a folder, compiled by Jasper, with the classes a loader holds.
     */
    public WebServer pages(String resourceBase, ClassLoader loader) throws Exception {
        context.setResourceBase(resourceBase);
        context.setClassLoader(loader);
        // Jasper writes generated servlet sources to the directory in this standard attribute;
        // each call makes a new temporary folder.
        context.setAttribute("javax.servlet.context.tempdir", Files.createTempDirectory("jsp").toFile());
        // Jasper looks up an InstanceManager under this attribute name to create servlet and tag
        // instances.
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        // Runs the Jasper initializer when the context starts, so the JSP engine is ready before
        // the jsp servlet loads.
        context.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
        ServletHolder jsp = new ServletHolder("jsp", JettyJspServlet.class);
        // Init order 0 loads the jsp servlet at startup instead of on its first request.
        jsp.setInitOrder(0);
        context.addServlet(jsp, "*.jsp");
        return this;
    }

    /**
     * The charset that responses are read in.
     */
    public WebServer charset(String charset) {
        this.charset = charset;
        return this;
    }

    public WebServer start() throws Exception {
        // No port is set, so the connector binds a free one and getLocalPort after start reports
        // it.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        server.setHandler(context);
        server.start();
        port = connector.getLocalPort();
        return this;
    }

    public void stop() throws Exception {
        server.stop();
    }

    public String site() {
        return "http://127.0.0.1:" + port;
    }

    /**
     * Sends one HTTP/1.0 request as written (head lines without the request line) and gives the
     * whole response, head and body.
     */
    public String send(String method, String path, String head, byte[] body) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            OutputStream out = socket.getOutputStream();
            // Request line and Host header come first, then the caller's head lines, each of which
            // must end in CRLF, then Content-Length only when there is a body, then the blank line
            // that ends the head.
            String request = method + " " + path + " HTTP/1.0\r\nHost: 127.0.0.1:" + port + "\r\n" + head
                    + (body == null ? "" : "Content-Length: " + body.length + "\r\n") + "\r\n";
            // The head is sent as UTF-8; the body bytes go as given.
            out.write(request.getBytes(StandardCharsets.UTF_8));
            if (body != null) {
                out.write(body);
            }
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Without keep-alive the HTTP/1.0 server closes the connection after replying, so
            // reading to end of stream collects the whole response.
            in.transferTo(bos);
            // Head and body are decoded together in the configured charset.
            return bos.toString(charset);
        }
    }

    public String get(String path, String head) throws Exception {
        return send("GET", path, head, null);
    }
}
