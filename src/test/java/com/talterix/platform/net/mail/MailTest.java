/*
 * Sends three mails through MailManager and reads them back through Pop3Manager, using GreenMail
 * for SMTP, POP3 and POP3S and a small HttpServer for the remote attachment and the inline images.
 * Setup fixes the JVM-wide default mail session and the default SSL context before any test runs,
 * because both are shared process state. The test checks the sender, the attachment names and
 * content, and the rewriting of image URLs to cid: references. It then reads over POP3S, clears
 * the inbox and tries a wrong password.
 */
package com.talterix.platform.net.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.mail.Session;

import javax.mail.Folder;
import javax.mail.Message;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MailManager sends over SMTP to GreenMail on the port home/config.xml names (no login), and
 * Pop3Manager reads the inbox back over POP3 on a port the test picks.
 */
public class MailTest {

    private static GreenMail greenMail;
    private static HttpServer web;
    private static int pop3Port;
    private static int pop3sPort;

    /**
     * Binds an ephemeral port and closes it at once, returning only the number for GreenMail to
     * bind next.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        pop3Port = freePort();
        pop3sPort = freePort();
        greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(3025, "127.0.0.1", "smtp"),
                new ServerSetup(pop3Port, "127.0.0.1", "pop3"), new ServerSetup(pop3sPort, "127.0.0.1", "pop3s") });
        greenMail.start();
        // One mailbox, user@localhost, with login user and password secret; every POP3 check reads
        // this mailbox.
        greenMail.setUser("user@localhost", "user", "secret");

        // GreenMail's own mail jar registers another "pop3" provider; the JVM-wide default session,
        // which Pop3Manager shares, names the javax.mail one.
        Properties props = new Properties();
        props.setProperty("mail.pop3.class", "com.sun.mail.pop3.POP3Store");
        // getDefaultInstance applies these properties only on its first call in the JVM, so this
        // call must run before Pop3Manager asks for the default session.
        Session.getDefaultInstance(props);
        // GreenMail's POP3S certificate is its own; the client trusts it as a test host.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String type) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } }, null);
        // setDefault affects every later TLS connection in this JVM that uses the default context.
        SSLContext.setDefault(ssl);

        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", ex -> {
            // Answers any path with image: plus that path, so the checks can tell which URL the
            // mail code fetched.
            byte[] body = ("image:" + ex.getRequestURI().getPath()).getBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        web.start();
    }

    @AfterClass
    public static void stop() {
        greenMail.stop();
        web.stop(0);
    }

    /**
     * Flattens mail content to a string. Each multipart body part becomes its file name in
     * brackets followed by its own flattened content, and a null name prints as [null]. Streams
     * are read as UTF-8, and anything else goes through String.valueOf.
     */
    private static String text(Object content) throws Exception {
        if (content instanceof javax.mail.Multipart) {
            javax.mail.Multipart multipart = (javax.mail.Multipart) content;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < multipart.getCount(); i++) {
                javax.mail.BodyPart part = multipart.getBodyPart(i);
                sb.append("[").append(part.getFileName()).append("]").append(text(part.getContent()));
            }
            return sb.toString();
        }
        if (content instanceof java.io.InputStream) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ((java.io.InputStream) content).transferTo(bos);
            return bos.toString("UTF-8");
        }
        return String.valueOf(content);
    }

    @Test
    public void textAttachmentAndInlineHtmlMailsAreSentAndReadBackOverPop3() throws Exception {
        String site = "http://127.0.0.1:" + web.getAddress().getPort();
        File file = File.createTempFile("note", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "附件内容".getBytes("UTF-8"));

        // addCc adds a second recipient, so this one mail counts twice among GreenMail's received
        // messages.
        MailManager.send(Mail.getTextMail("user@localhost", "纯文本", "你好").addCc("cc@localhost"));
        // The second attachment is a URL; its expected name, remote.txt, and its body come from
        // the web server.
        MailManager.send(Mail.getTextMail("user@localhost", "附件", "见附件").addAttachment(file.getPath())
                .addAttachment(site + "/files/remote.txt"));
        // Inline mode is expected to fetch the img src and table background URLs, embed them, and
        // point the HTML at cid: references.
        MailManager.send(Mail.getHtmlMail("user@localhost", "网页",
                "<p style=\"background-color:#fff\">图</p><img alt=\"logo\" src=\"" + site + "/logo.png\">"
                        + "<table background='" + site + "/bg.png'></table>")
                .setTextMessage("纯文本部分").setInline(true).setSender("boss@localhost", "老板")
                .setReplyer("reply@localhost"));
        // Three mails to four recipients make four received messages; the loop polls every 100 ms
        // until all four arrive or 15 seconds pass.
        long end = System.currentTimeMillis() + 15000;
        while (greenMail.getReceivedMessages().length < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(4, greenMail.getReceivedMessages().length);

        Pop3Manager pop = Pop3Manager.getInstance("test");
        assertTrue(pop.connect("127.0.0.1", pop3Port, "user", "secret"));
        Folder folder = pop.getInboxFolder();
        folder.open(Folder.READ_ONLY);
        Map<String, String> mails = new HashMap<String, String>();
        for (Message message : folder.getMessages()) {
            mails.put(message.getSubject(), message.getFrom()[0] + "|" + text(message.getContent()));
        }
        folder.close(false);
        // Only user@localhost's inbox is read, so the Cc copy is absent and three subjects remain.
        assertEquals(3, mails.size());
        assertTrue(mails.get("纯文本").contains("你好"));
        // The local attachment keeps the temp file's name and its UTF-8 text.
        assertTrue(mails.get("附件").contains("[" + file.getName() + "]附件内容"));
        assertTrue(mails.get("附件").contains("[remote.txt]image:/files/remote.txt"));
        String html = mails.get("网页");
        assertTrue(html.contains("boss@localhost"));
        assertTrue(html.contains("纯文本部分"));
        assertTrue(html.contains("style=\"background-color:#fff\""));
        assertTrue(html.contains("<img alt=\"logo\" src=\"cid:"));
        assertTrue(html.contains("<table background='cid:"));
        assertTrue(html.contains("image:/logo.png"));
        assertTrue(html.contains("image:/bg.png"));

        Pop3Manager ssl = Pop3Manager.getInstance("ssl");
        // The extra true argument selects SSL for the POP3S port, and the same three mails are
        // visible there.
        assertTrue(ssl.connect("127.0.0.1", pop3sPort, "user", "secret", true));
        Folder sslFolder = ssl.getInboxFolder();
        sslFolder.open(Folder.READ_ONLY);
        assertEquals(3, sslFolder.getMessageCount());
        sslFolder.close(false);
        ssl.disconnect();

        // Clears the inbox through the still-connected plain POP3 manager; the reopened folder
        // must hold no messages.
        pop.clearInboxFolder();
        folder = pop.getInboxFolder();
        folder.open(Folder.READ_ONLY);
        assertEquals(0, folder.getMessageCount());
        folder.close(false);
        pop.disconnect();
        // connect reports a failed login as false instead of throwing.
        assertFalse(pop.connect("127.0.0.1", pop3Port, "user", "wrong"));
    }
}
