/*
 * Runs UploadManager and UploadProcessor inside an embedded WebServer and posts hand-built
 * multipart bodies to two servlets. /upload lists each parsed item as a pipe-separated line, so
 * tests can read stored paths, sizes, extensions and per-item errors. /processor hands the request
 * to UploadProcessor, and tests check the redirect or alert page it returns. Form fields whose
 * names start with an underscore carry upload options such as renaming, folder style, size and
 * type limits and image processing. One test sets UploadManager's time-window fields by reflection
 * and resets them afterwards.
 */
package com.talterix.platform.net.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.talterix.platform.WebServer;
import com.talterix.platform.util.ImageUtil;
import com.talterix.platform.util.WebUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class UploadTest {

    private static WebServer web;

    @BeforeClass
    public static void start() throws Exception {
        web = new WebServer().servlet("/upload", new HttpServlet() {
            protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
                // catch records errors on each item's error message instead of throwing them;
                // without it, the catch block below writes an error line.
                if (req.getParameter("catch") != null) {
                    UploadManager.setCatchError(req, true);
                }
                if (req.getParameter("folder") != null) {
                    // folder sets the _FolderName request attribute, which places files under that
                    // folder, as /upload/docs in the first test shows.
                    WebUtil.setStringAttribute(req, "_FolderName", req.getParameter("folder"));
                }
                StringBuilder sb = new StringBuilder();
                try {
                    UploadManager manager = UploadManager.getInstance(req);
                    for (UploadItem item : manager.getAll()) {
                        // File lines read name, web path, real path, size, extension and error
                        // message, so index 5 is the error; field lines read name and value.
                        sb.append(item.getName()).append('|').append(item.isFile() ? item.getFilePath() + "|"
                                + item.getRealPath() + "|" + item.getFileSize() + "|" + item.getFileExt() + "|"
                                + item.getErrorMessage() : item.getValue()).append('\n');
                    }
                } catch (Exception e) {
                    sb.append("error|").append(e.getMessage());
                }
                res.setContentType("text/plain; charset=UTF-8");
                res.getWriter().write(sb.toString());
            }
        }).servlet("/processor", new HttpServlet() {
            protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
                res.setContentType("text/html; charset=UTF-8");
                // Without a domain parameter the processor gets null instead of a domain list.
                String[] domains = req.getParameter("domain") == null ? null : new String[] { req.getParameter("domain") };
                new UploadProcessor(domains).process(req, res);
            }
        }).start();
    }

    @AfterClass
    public static void stop() throws Exception {
        web.stop();
    }

    /**
     * Multipart body from name, file name (null for a plain field), content triples.
     */
    private static byte[] multipart(Object... parts) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int i = 0; i < parts.length; i += 3) {
            // The boundary XyZ must match the one post puts in Content-Type; a null file name
            // gives a plain field with no Content-Type line.
            bos.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\""
                    + (parts[i + 1] == null ? "" : "; filename=\"" + parts[i + 1] + "\"\r\nContent-Type: application/octet-stream")
                    + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // byte[] content is written raw, which lets tests send binary images and large
            // zero-filled files; anything else is written as UTF-8 text.
            bos.write(parts[i + 2] instanceof byte[] ? (byte[]) parts[i + 2] : parts[i + 2].toString().getBytes(StandardCharsets.UTF_8));
            bos.write("\r\n".getBytes());
        }
        bos.write("--XyZ--\r\n".getBytes());
        return bos.toByteArray();
    }

    private static String post(String path, String head, byte[] body) throws Exception {
        // head holds extra header lines, each ending in CRLF, added after Content-Type; the result
        // is the raw response, including the status line and headers.
        return web.send("POST", path, "Content-Type: multipart/form-data; boundary=XyZ\r\n" + head, body);
    }

    private static String[] line(String response, String name) {
        // Skips the headers by finding the first blank line, then finds the line for this item
        // name; the limit -1 keeps empty trailing fields.
        for (String line : response.substring(response.indexOf("\r\n\r\n") + 4).split("\n")) {
            if (line.startsWith(name + "|")) {
                return line.split("\\|", -1);
            }
        }
        throw new AssertionError(name + " 不在响应中：" + response);
    }

    private static byte[] png(int width, int height) throws IOException {
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageUtil.write(bi, "png", bos);
        return bos.toByteArray();
    }

    @Test
    public void filesAreStoredWithAndWithoutAutoRename() throws Exception {
        // _AutoRename false keeps the file's own name and _SubFolderStyle 0 adds no subfolder, so
        // Photo.TXT lands at /upload/docs/Photo.txt with its extension lower-cased.
        String response = post("/upload?folder=docs", "", multipart("title", null, "hello", "_AutoRename", null, "false",
                "_SubFolderStyle", null, "0", "doc", "Photo.TXT", "photo text", "other", "b.txt", "other text"));
        assertEquals("hello", line(response, "title")[1]);
        String[] doc = line(response, "doc");
        assertEquals("/upload/docs/Photo.txt", doc[1]);
        assertEquals("photo text", new String(Files.readAllBytes(new File(doc[2]).toPath()), StandardCharsets.UTF_8));
        // "photo text" is 10 UTF-8 bytes.
        assertEquals("10", doc[3]);
        assertEquals("txt", doc[4]);
        assertEquals("other text", new String(Files.readAllBytes(new File(line(response, "other")[2]).toPath())));

        // With default options the file is renamed to digits inside a six-digit subfolder and
        // keeps the lower-case extension.
        String[] renamed = line(post("/upload", "", multipart("doc", "Photo.TXT", "x")), "doc");
        assertTrue(renamed[1], renamed[1].matches("/upload/\\d{6}/\\d+\\.txt"));
    }

    @Test
    public void wrongTypeAndSizeAreRefusedWithTheirErrors() throws Exception {
        // Without catch, the .exe is refused by an exception, so only an error line comes back.
        assertEquals("error", line(post("/upload", "", multipart("doc", "run.exe", "x")), "error")[0]);
        assertEquals("文件类型错误！", line(post("/upload?catch=1", "", multipart("doc", "run.exe", "x")), "doc")[5]);
        // _FileSize counts kilobytes: a 2048-byte file exceeds a limit of 1, which the message
        // reports as 1 KB.
        String big = post("/upload?catch=1", "", multipart("_FileSize", null, "1", "doc", "big.txt", new byte[2048]));
        assertEquals("上传文件不可大于 1 KB ！", line(big, "doc")[5]);
        // Even a _FileType of * does not admit a .jsp file.
        assertEquals("文件类型错误！", line(post("/upload?catch=1", "", multipart("_FileType", null, "*",
                "doc", "run.jsp", "x")), "doc")[5]);
        // Asking for 4096 still yields a 1024 KB limit in the message, and 1025 * 1024 bytes is
        // one KB over that limit.
        assertEquals("上传文件不可大于 1024 KB ！", line(post("/upload?catch=1", "", multipart("_FileSize", null, "4096",
                "doc", "big.txt", new byte[1025 * 1024])), "doc")[5]);
    }

    @Test
    public void imagesAreZoomedClippedAndWatermarked() throws Exception {
        // Zooms a 200 by 100 blue image to 100 by 100 and adds a watermark.
        String[] zoomed = line(post("/upload", "", multipart("_ProcessOrder", null, "1,zoom", "_ZoomWidth", null, "100",
                "_ZoomHeight", null, "100", "_AddWatermark", null, "true", "pic", "p.png", png(200, 100))), "pic");
        // The zoomed copy has its own path, derived from the stored file's real path, and measures
        // exactly 100 by 100.
        assertArrayEquals(new int[] { 100, 100 }, ImageUtil.getSize(UploadManager.getZoomImagePath(zoomed[2])));
        BufferedImage marked = ImageUtil.read(new File(zoomed[2]));
        // The stored original keeps its size. The pixel at (190, 92), near the bottom-right
        // corner, is no longer pure blue, which shows a watermark was drawn there.
        assertArrayEquals(new int[] { 200, 100 }, ImageUtil.getSize(marked));
        assertNotEquals(Color.BLUE.getRGB(), marked.getRGB(190, 92));

        String[] clipped = line(post("/upload", "", multipart("_ProcessOrder", null, "0,clip", "_ClipWidth", null, "50",
                "_ClipHeight", null, "40", "pic", "p.png", png(200, 100))), "pic");
        // Clipping changes the stored file itself to 50 by 40.
        assertArrayEquals(new int[] { 50, 40 }, ImageUtil.getSize(clipped[2]));

        // save returns a web path for the image; getMapPath turns it back into a file path so the
        // 30 by 20 size can be checked.
        String saved = UploadManager.save(ImageUtil.read(png(30, 20)), "png");
        assertArrayEquals(new int[] { 30, 20 }, ImageUtil.getSize(WebUtil.getMapPath(saved)));
    }

    private static void setting(String name, Object value) throws Exception {
        // Writes a private static field of UploadManager by reflection; a value of null is used to
        // reset it.
        Field field = UploadManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void uploadWindowByTimeOfDay() throws Exception {
        // With no window set, uploading is enabled.
        assertTrue(UploadManager.isEnableUpload());
        try {
            setting("DefaultTimeBegin", "00:00");
            setting("DefaultTimeClose", "23:59:59");
            assertTrue(UploadManager.isEnableUpload());
            // Begin and close both at 00:00 leave no open window, so isEnableUpload is expected to
            // be false.
            setting("DefaultTimeClose", "00:00");
            assertFalse(UploadManager.isEnableUpload());
        } finally {
            // Resets both fields to null so later tests see the unset state again.
            setting("DefaultTimeBegin", null);
            setting("DefaultTimeClose", null);
        }
    }

    @Test
    public void processorRedirectsToTheCallbackWithTheStoredFile() throws Exception {
        // The callback already has a query, so FilePath is appended with &; its value is the site
        // URL followed by the stored path.
        String response = post("/processor", "", multipart("_CallbackUrl", null, web.site() + "/done?x=1",
                "file", "a.txt", "abc"));
        assertTrue(response, response.startsWith("HTTP/1.1 302"));
        assertTrue(response, response.matches("(?s).*Location: " + web.site() + "/done\\?x=1&FilePath=" + web.site()
                + "/upload/\\d{6}/\\d+\\.txt\r\n.*"));
        // A callback on another host is refused with the wrong-callback alert.
        assertTrue(post("/processor", "", multipart("_CallbackUrl", null, "http://outside.example/done",
                "file", "a.txt", "abc")).contains("alert('回调地址错误！')"));
        // A request with no callback gets the empty-callback alert.
        assertTrue(post("/processor", "", multipart("file", "a.txt", "abc")).contains("alert('回调地址不能为空！')"));
        // With domain good.example, a Referer from bad.example is refused with the wrong-source
        // alert.
        assertTrue(post("/processor?domain=good.example", "Referer: http://bad.example/\r\n",
                multipart("file", "a.txt", "abc")).contains("alert('来源地址错误！')"));
    }
}
