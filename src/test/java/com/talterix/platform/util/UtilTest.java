/*
 * Exercises the general utilities: validators, paging, GZip and Zip, file and URL helpers, HTML
 * extraction, numbers, string maps, comparators and network lookups. Network code is pointed at
 * local servers started inside the test: an HTTP server on an ephemeral port, a UDP DNS responder
 * that answers only sample.example. and a one-shot whois socket. Each server is stopped or closed
 * in a finally block, which also ends the DNS and whois threads.
 */
package com.talterix.platform.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.talterix.platform.ui.Link;
import com.talterix.platform.exception.IllegalDataException;
import com.talterix.platform.util.comparetor.StringComparetor;
import com.talterix.platform.util.compress.GZipUtil;
import com.talterix.platform.util.compress.ZipUtil;
import com.talterix.platform.util.filter.FileNameFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.NSRecord;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

public class UtilTest {

    /**
     * Passes only if the check throws IllegalDataException whose message contains the expected
     * text.
     */
    private static void assertRefused(Runnable check, String message) {
        try {
            check.run();
            fail("应抛出 IllegalDataException");
        } catch (IllegalDataException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void validatorsAnswerOrThrowWithTheirMessages() {
        assertTrue(ValidatorRule.Email.match("a@b.com"));
        assertFalse(ValidatorRule.Email.match("a@"));
        // The rule refuses traditional Chinese characters and accepts their simplified forms.
        assertFalse(ValidatorRule.NoFTChinese.match("龍鳳呈祥，臺灣"));
        assertTrue(ValidatorRule.NoFTChinese.match("龙凤呈祥，台湾"));
        ValidatorChain chain = new ValidatorChain(ValidatorRule.Email, ValidatorRule.getInstance("^.{8,}$"));
        assertTrue(chain.match("abc@b.com"));
        assertFalse(chain.match("a@b.com"));
        assertEquals(Arrays.asList("12", "345"), ValidatorRule.getInstance("\\d+").get("a12b345"));
        assertEquals(Arrays.asList("b", "c"), ValidatorRule.getInstance("(?<=a)\\w").get("abac"));
        // A pattern that can match nothing gives an empty match at each of the three positions of
        // "ab" (0, 1 and 2).
        assertEquals(Arrays.asList("", "", ""), ValidatorRule.getInstance("x*").get("ab"));

        Date min = DateUtil.parseDate("2024-01-01");
        Date max = DateUtil.parseDate("2024-12-31");
        assertTrue(ValidatorUtil.isValueBetween(DateUtil.parseDate("2024-06-15"), min, max));
        assertFalse(ValidatorUtil.isValueBetween(DateUtil.parseDate("2025-06-15"), min, max));
        // The error message shows the bounds in the given date pattern, so the minimum appears as
        // "2024年01月01日".
        assertRefused(() -> ValidatorUtil.validateDate(DateUtil.parseDate("2025-06-15"), "日期", true, min, max, "yyyy年MM月dd日"),
                "2024年01月01日");
        assertRefused(() -> ValidatorUtil.validateString("", "名称", true, false), "名称");
        assertRefused(() -> ValidatorUtil.validateString("abcdef", "名称", true, 1, 3, false), "名称");
        // An empty value passes when the field is not required, even with a length range of 1 to
        // 3.
        assertTrue(ValidatorUtil.validateString("", "名称", false, 1, 3, false));
    }

    @Test
    public void pagedResultOffsetsWindowAndPager() {
        // Page 55 at 10 per page starts at (55 - 1) × 10 = 540, and 550 items make 55 pages.
        PagedResult last = new PagedResult(550, 10, 55).setPageRange(2);
        assertEquals(540, last.getStart());
        assertEquals(55, last.getPageCount());
        List<Link> links = last.getPageLinkList();
        // A range of 2 means five links; at the last page the window is shifted back so it still
        // holds five and ends at page 55.
        assertEquals(5, links.size());
        assertTrue(links.get(4).toString().contains(">55<"));
        // At the first page the window is shifted forward in the same way and still holds five
        // links.
        assertEquals(5, new PagedResult(550, 10, 1).setPageRange(2).getPageLinkList().size());
        assertEquals(0, new PagedResult(0, 10, 1).getStart());
        String html = new PagedResult(30, 10, 2).pagination();
        assertTrue(html, html.contains("value=\"Go\" onclick="));
        // "$1" takes "a" and "$cp" takes the requested page number.
        assertEquals("/list/sa/p3.html", new PagedResult(30, 10, 1).setUrlStyle("/list(/s$1)(/p$cp).html",
                new String[] { "a" }).getPageUrl(3));
    }

    @Test
    public void gzipAndZipBytesFilesAndFolders() throws Exception {
        byte[] data = "压缩内容压缩内容压缩内容".getBytes("UTF-8");
        assertArrayEquals(data, GZipUtil.decompress(GZipUtil.compress(data)));
        assertArrayEquals(data, ZipUtil.decompress(ZipUtil.compress(data)));

        File root = Files.createTempDirectory("zip").toFile();
        File dir = new File(root, "dir");
        // An empty folder is included to check that the zip keeps directories with no files.
        new File(dir, "sub").mkdirs();
        new File(dir, "empty").mkdirs();
        FileUtil.writeStringToFile(new File(dir, "sub/a.txt").getPath(), "A");
        ZipUtil.compress(dir.getPath(), new File(root, "dir.zip").getPath());
        File out = new File(root, "out/target");
        ZipUtil.decompress(new File(root, "dir.zip").getPath(), out.getPath());
        // The archive keeps the top folder's name, and the missing target path out/target is
        // created on decompress.
        assertEquals("A", FileUtil.readFileToString(new File(out, "dir/sub/a.txt")));
        assertTrue(new File(out, "dir/empty").isDirectory());
    }

    @Test
    public void filesFoldersTextAndUrls() throws Exception {
        File root = Files.createTempDirectory("files").toFile();
        String path = root.getPath() + "/a/b.txt";
        // Writing creates the missing parent folder "a".
        FileUtil.writeStringToFile(path, "一\n二");
        FileUtil.appendStringToFile(path, "\n三");
        assertEquals(Arrays.asList("一", "二", "三"), FileUtil.readFileToList(path));
        assertEquals(2929687, FileUtil.getFileSize(new byte[3000000]));
        try {
            // The parent of this path is a file, so the write must fail with
            // FileNotFoundException.
            FileUtil.writeByteToFile(path + "/x", new byte[1]);
            fail("父路径是文件时应抛出 FileNotFoundException");
        } catch (FileNotFoundException e) {
        }
        assertEquals("b", FileUtil.getFileMainName(path));
        assertEquals("txt", FileUtil.getFileExtName(path));
        FileUtil.copyFile(path, root.getPath() + "/c.txt", true);
        // Only c.txt is listed: the root's other entry is the folder "a", not a txt file.
        assertEquals(Collections.singletonList("c.txt"), FileUtil.getFileNameInList(root.getPath(), "txt"));
        assertEquals(1, root.listFiles(FileNameFilter.getExtensionNameFilter(new String[] { "txt", "doc" })).length);
        assertEquals(1, root.listFiles(FileNameFilter.getPrefixNameFilter("c")).length);
        FileUtil.deleteFolder(root.getPath() + "/a");
        assertFalse(FileUtil.isExist(path));

        // Port 0 picks a free port; the handler always returns the same UTF-8 body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "网页内容".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p";
            assertEquals("网页内容", FileUtil.copyUrlToString(url, "UTF-8"));
            FileUtil.copyUrlToFile(url, root.getPath() + "/p.html");
            assertEquals("网页内容", FileUtil.readFileToString(root.getPath() + "/p.html"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void htmlTextLinksImagesFlashAndContent() {
        String html = "<div><p>你好<b>世界</b></p><a href=\"/x\">链接</a><img src=\"/i.png\">"
                + "<embed src=\"/f.swf\"></embed></div>";
        // Tags are dropped and only the text between them is kept, in order.
        assertEquals("你好世界链接", HtmlUtil.abstractText(html).trim());
        assertArrayEquals(new String[] { "/x" }, HtmlUtil.abstractLink(html));
        assertArrayEquals(new String[] { "链接" }, HtmlUtil.abstractLinkText(html));
        assertArrayEquals(new String[] { "/i.png" }, HtmlUtil.abstractImage(html));
        assertArrayEquals(new String[] { "/f.swf" }, HtmlUtil.abstractFlash(html));
        assertEquals("<p>xy</p>", HtmlUtil.stripTag("<p>x<b>y</b></p>", "b"));
        // Stripping "a" leaves "abbr" untouched, so tag names match exactly, and the content
        // inside the stripped tag is kept.
        assertEquals("<abbr>x</abbr>", HtmlUtil.stripTag("<a href=\"/\"><abbr>x</abbr></a>", "a"));
    }

    @Test
    public void numbersMapsAndComparators() {
        assertEquals(12, NumberUtil.parseInt("12"));
        assertEquals(-1, NumberUtil.parseInt("x", -1));
        // Three numbers drawn from 0 to 2 sort to exactly 0, 1, 2, so draws are distinct.
        int[] drawn = NumberUtil.getRandomNumberInArray(3, 0, 2);
        Arrays.sort(drawn);
        assertArrayEquals(new int[] { 0, 1, 2 }, drawn);

        // An entry without "=" does not stop the pairs before it from being read.
        assertEquals("北京", StringMap.parse("1=北京&x").get("1"));
        StringMap map = StringMap.parse("1=北京&2=上海");
        assertEquals("上海", map.get("2"));
        assertEquals("<option value=\"1\">北京</option><option value=\"2\" selected>上海</option>", map.generateOption("2"));
        assertTrue(map.generateCheckBox("c", new String[] { "1" }).contains("value=\"1\" checked=\"checked\""));
        assertTrue(map.generateRadioBox("r", "2").contains("value=\"2\" checked=\"checked\""));
        // Parsing the parse string and writing it again gives the same text.
        assertEquals(map.toParseString(), StringMap.parse(map.toParseString()).toParseString());

        List<String> list = new ArrayList<String>(Arrays.asList("3", "10", "200"));
        Collections.sort(list, new StringComparetor(StringComparetor.Type.NumberValue));
        // NumberValue orders by numeric value, largest first, not by string order.
        assertEquals(Arrays.asList("200", "10", "3"), list);
        Collections.sort(list, new StringComparetor(StringComparetor.Type.Length));
        // Length orders shortest first.
        assertEquals(Arrays.asList("3", "10", "200"), list);
    }

    @Test
    public void domainLookupsAndWhoisAgainstLocalServers() throws Exception {
        DatagramSocket dns = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // Answers each query with the same ID and the question echoed; only sample.example. gets
        // records, any other name gets NXDOMAIN. The loop ends once the socket is closed.
        Thread responder = new Thread(() -> {
            byte[] buffer = new byte[512];
            while (!dns.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    dns.receive(packet);
                    Message query = new Message(Arrays.copyOf(packet.getData(), packet.getLength()));
                    Record question = query.getQuestion();
                    Message answer = new Message(query.getHeader().getID());
                    answer.getHeader().setFlag(Flags.QR);
                    answer.addRecord(question, Section.QUESTION);
                    Name name = question.getName();
                    // DNS names are fully qualified, so the comparison includes the trailing dot.
                    if (!name.toString().equals("sample.example.")) {
                        answer.getHeader().setRcode(Rcode.NXDOMAIN);
                    } else if (question.getType() == Type.A) {
                        answer.addRecord(new ARecord(name, DClass.IN, 60, InetAddress.getByName("127.0.0.2")), Section.ANSWER);
                    } else if (question.getType() == Type.MX) {
                        answer.addRecord(new MXRecord(name, DClass.IN, 60, 10, Name.fromString("mail.sample.example.")), Section.ANSWER);
                    } else if (question.getType() == Type.NS) {
                        answer.addRecord(new NSRecord(name, DClass.IN, 60, Name.fromString("ns.sample.example.")), Section.ANSWER);
                    }
                    byte[] out = answer.toWire();
                    dns.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                } catch (Exception e) {
                    // 关闭时退出
                }
            }
        });
        responder.start();
        ServerSocket whois = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Serves one connection, echoing the first line it reads after "Domain Name: " with a CRLF
        // ending.
        Thread whoisServer = new Thread(() -> {
            try (Socket socket = whois.accept()) {
                String domain = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                socket.getOutputStream().write(("Domain Name: " + domain.trim() + "\r\n").getBytes());
            } catch (Exception e) {
                // 测试结束
            }
        });
        whoisServer.start();
        try {
            SimpleResolver resolver = new SimpleResolver("127.0.0.1");
            resolver.setPort(dns.getLocalPort());
            // Sends every Lookup to the local responder on its port.
            Lookup.setDefaultResolver(resolver);
            // Clears the search path so the names below are queried as given, without suffixes
            // added.
            Lookup.setDefaultSearchPath((Name[]) null);
            assertEquals("127.0.0.2", NetUtil.getDomainIP("sample.example"));
            assertTrue(NetUtil.isValidDomain("sample.example"));
            // Each MX entry is rendered as priority, a comma and the host name with its trailing
            // dot.
            assertArrayEquals(new String[] { "10,mail.sample.example." }, NetUtil.getDomainMX("sample.example"));
            assertTrue(NetUtil.isValidMX("sample.example"));
            assertArrayEquals(new String[] { "ns.sample.example." }, NetUtil.getDomainNS("sample.example"));
            assertNull(NetUtil.getDomainIP("none.example"));
            assertFalse(NetUtil.isValidMX("none.example"));
            assertEquals("Domain Name: sample.example\r\n", NetUtil.whois("127.0.0.1", whois.getLocalPort(), "sample.example"));
        } finally {
            // Closing the UDP socket makes receive fail and the responder's loop end; closing the
            // server socket ends the whois thread if it is still waiting.
            dns.close();
            whois.close();
        }
    }
}
