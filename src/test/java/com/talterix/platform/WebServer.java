package com.talterix.platform;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Embedded Jetty on 127.0.0.1 for the servlet tests, and raw HTTP requests to it.
 */
public class WebServer {

    private final Server server = new Server();
    private final ServletContextHandler context = new ServletContextHandler();
    private int port;

    public WebServer servlet(String path, HttpServlet servlet) {
        context.addServlet(new ServletHolder(servlet), path);
        return this;
    }

    public WebServer filter(String path, Filter filter) {
        context.addFilter(new FilterHolder(filter), path, EnumSet.of(DispatcherType.REQUEST));
        return this;
    }

    public WebServer start() throws Exception {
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
            String request = method + " " + path + " HTTP/1.0\r\nHost: 127.0.0.1:" + port + "\r\n" + head
                    + (body == null ? "" : "Content-Length: " + body.length + "\r\n") + "\r\n";
            out.write(request.getBytes(StandardCharsets.UTF_8));
            if (body != null) {
                out.write(body);
            }
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            in.transferTo(bos);
            return bos.toString("UTF-8");
        }
    }

    public String get(String path, String head) throws Exception {
        return send("GET", path, head, null);
    }
}
