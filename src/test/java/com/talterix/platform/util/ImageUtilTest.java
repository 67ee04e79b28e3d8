/*
 * Drives ImageUtil on synthetic images in a temporary folder: plain read, write and convert, zoom
 * and clip, rotate, gray and compress, watermarks, GIF encode and decode, and Exif reading.
 * Solid-colour pictures let pixel checks use tolerant colour tests that survive resampling and
 * JPEG loss. File-based tests also check through /proc/self/fd that ImageUtil left no descriptor
 * open on the files it read.
 */
package com.talterix.platform.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageUtilTest {

    /**
     * Created once for the whole class and shared by every test's files.
     */
    private static File dir;

    @BeforeClass
    public static void folder() throws Exception {
        dir = Files.createTempDirectory("image").toFile();
    }

    private static BufferedImage picture(int width, int height, Color color, int type) {
        BufferedImage bi = new BufferedImage(width, height, type);
        Graphics2D g = bi.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return bi;
    }

    private static String path(String name) {
        return new File(dir, name).getPath();
    }

    /**
     * Compares each open descriptor's target with the file, so a stream ImageUtil left open fails
     * the test.
     */
    private static void assertNotOpen(String path) throws Exception {
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(path + " 仍打开", new File(path).getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    /**
     * Thresholds rather than equality, since scaling and JPEG encoding shift the exact colour.
     */
    private static boolean isRed(int rgb) {
        Color c = new Color(rgb);
        return c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60;
    }

    @Test
    public void readWriteConvertAndSize() throws Exception {
        // A half-transparent ARGB source, so converting to JPEG must cope with an alpha channel.
        BufferedImage png = picture(80, 60, new Color(255, 0, 0, 128), BufferedImage.TYPE_INT_ARGB);
        assertTrue(ImageUtil.write(png, path("a.png")));
        assertArrayEquals(new int[] { 80, 60 }, ImageUtil.getSize(path("a.png")));
        assertNotOpen(path("a.png"));
        ImageUtil.convert(path("a.png"), path("a.jpg"));
        assertArrayEquals(new int[] { 80, 60 }, ImageUtil.getSize(path("a.jpg")));
        assertEquals(80, ImageUtil.convert(png, "jpg").getWidth());
    }

    @Test
    public void zoomFitsTheBindingSideAndKeepsTheShapeForOneSide() throws Exception {
        // A 200x100 source into a 300x50 box keeping shape: height binds at factor 0.5, giving a
        // 100x50 image centred with white padding either side.
        BufferedImage box = ImageUtil.zoom(picture(200, 100, Color.RED, BufferedImage.TYPE_INT_RGB), 300, 50, true, "#ffffff");
        assertArrayEquals(new int[] { 300, 50 }, ImageUtil.getSize(box));
        assertTrue(new Color(box.getRGB(150, 25)).toString(), isRed(box.getRGB(150, 25)));
        // x=10 lies in the left padding (the image spans x 100 to 200), so it is the fill colour.
        assertEquals(Color.WHITE.getRGB(), box.getRGB(10, 25));

        BufferedImage source = picture(800, 600, Color.RED, BufferedImage.TYPE_INT_RGB);
        // With one side 0 the other follows the ratio: width 200 of 800 is 1/4, so height 600
        // becomes 150.
        assertArrayEquals(new int[] { 200, 150 }, ImageUtil.getSize(ImageUtil.zoom(source, 200, 0, true, null)));
        assertArrayEquals(new int[] { 400, 300 }, ImageUtil.getSize(ImageUtil.zoom(source, 0, 300, true, null)));
        // With keep-shape false both sizes are taken as given, distorting the picture.
        assertArrayEquals(new int[] { 30, 20 }, ImageUtil.getSize(ImageUtil.zoom(source, 30, 20, false, null)));
    }

    @Test
    public void clipRotateGrayAndCompress() throws Exception {
        BufferedImage source = picture(100, 50, Color.RED, BufferedImage.TYPE_INT_RGB);
        assertArrayEquals(new int[] { 40, 30 }, ImageUtil.getSize(ImageUtil.clip(source, 10, 10, 40, 30)));

        BufferedImage rotated = ImageUtil.rotate(source, 30);
        // A 100x50 image turned 30 degrees needs a box of 100·cos30 + 50·sin30 ≈ 111.6 by
        // 100·sin30 + 50·cos30 ≈ 93.3, rounded up to 112x94.
        assertArrayEquals(new int[] { 112, 94 }, ImageUtil.getSize(rotated));
        int red = 0;
        for (int x = 0; x < rotated.getWidth(); x++) {
            for (int y = 0; y < rotated.getHeight(); y++) {
                red += isRed(rotated.getRGB(x, y)) ? 1 : 0;
            }
        }
        // The source has 5000 red pixels; more than 4800 still red shows the canvas was enlarged
        // instead of cropping corners.
        assertTrue("旋转后图片被裁切：" + red, red > 4800);
        // A quarter turn swaps width and height.
        assertArrayEquals(new int[] { 50, 100 }, ImageUtil.getSize(ImageUtil.rotate(source, 90)));

        Color gray = new Color(ImageUtil.gray(source).getRGB(5, 5));
        assertEquals(gray.getRed(), gray.getGreen());
        // Compression changes quality, not size.
        assertEquals(80, ImageUtil.compress(picture(80, 60, Color.BLUE, BufferedImage.TYPE_INT_RGB), 0.5f).getWidth());
    }

    @Test
    public void watermarkIconAndTextFromSettings() throws Exception {
        BufferedImage source = picture(200, 100, Color.BLUE, BufferedImage.TYPE_INT_RGB);
        BufferedImage marked = ImageUtil.mark(source);
        // The watermark from settings is expected near the bottom-right corner and absent
        // top-left.
        assertNotEquals(source.getRGB(190, 92), marked.getRGB(190, 92));
        assertEquals(source.getRGB(5, 5), marked.getRGB(5, 5));

        BufferedImage text = ImageUtil.markText(picture(200, 100, Color.WHITE, BufferedImage.TYPE_INT_RGB), "Talterix");
        int changed = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                changed += text.getRGB(x, y) != Color.WHITE.getRGB() ? 1 : 0;
            }
        }
        assertTrue(changed > 0);
    }

    @Test
    public void gifEncodedThenDecodedIntoFrames() throws Exception {
        Color[] colors = { Color.RED, Color.GREEN, Color.BLUE };
        String[] frames = new String[3];
        for (int i = 0; i < 3; i++) {
            frames[i] = path("f" + i + ".png");
            ImageUtil.write(picture(20, 10, colors[i], BufferedImage.TYPE_INT_ARGB), frames[i]);
        }
        // Writes the three single-colour frames into one animated GIF, after which the first frame
        // file must not still be open.
        ImageUtil.encodeGif(frames, path("anim.gif"), 0, 100);
        assertNotOpen(frames[0]);
        String[] out = ImageUtil.decodeGif(path("anim.gif"), dir.getPath(), false);
        assertEquals(3, out.length);
        // Decoded frames are named after the GIF with an index suffix and written as JPEG in the
        // target folder.
        assertEquals(path("anim_2.jpg"), out[2]);
        Color last = new Color(ImageUtil.read(new File(out[2])).getRGB(10, 5));
        assertTrue(last.getBlue() > 200 && last.getRed() < 60);
    }

    /**
     * A JPEG with an Exif block: IFD0 holds Make, IFD1 points at a thumbnail JPEG.
     */
    private static byte[] exifJpeg(byte[] thumbnail) throws Exception {
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(tiff);
        byte[] make = "TestCam\0".getBytes("US-ASCII");
        // IFD1 starts at 26: the 8-byte TIFF header, a 2-byte entry count, one 12-byte entry and a
        // 4-byte next-IFD offset.
        int ifd1 = 8 + 2 + 12 + 4;
        // The Make text starts at 68, after IFD1's count, three 12-byte entries and its 4-byte
        // next offset.
        int makeAt = ifd1 + 2 + 3 * 12 + 4;
        // The thumbnail bytes follow the 8-byte Make string, at offset 76.
        int thumbAt = makeAt + make.length;
        // DataOutputStream writes big-endian, matching the "MM" byte order marker.
        out.writeBytes("MM");
        out.writeShort(42);
        out.writeInt(8);
        out.writeShort(1);
        out.writeShort(0x010F);
        out.writeShort(2);
        out.writeInt(make.length);
        out.writeInt(makeAt);
        out.writeInt(ifd1);
        out.writeShort(3);
        out.writeShort(0x0103);
        out.writeShort(3);
        out.writeInt(1);
        out.writeInt(6 << 16);
        out.writeShort(0x0201);
        out.writeShort(4);
        out.writeInt(1);
        out.writeInt(thumbAt);
        out.writeShort(0x0202);
        out.writeShort(4);
        out.writeInt(1);
        out.writeInt(thumbnail.length);
        // A next-IFD offset of zero ends the IFD chain.
        out.writeInt(0);
        out.write(make);
        out.write(thumbnail);

        ByteArrayOutputStream base = new ByteArrayOutputStream();
        ImageUtil.write(picture(64, 48, Color.GREEN, BufferedImage.TYPE_INT_RGB), "jpg", base);
        byte[] jpeg = base.toByteArray();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(file);
        f.write(jpeg, 0, 2);
        // The APP1 segment goes right after the first two bytes of the base JPEG so a reader finds
        // it before the image data.
        f.writeShort(0xFFE1);
        // The length field counts itself (2 bytes), the 6-byte Exif marker and the TIFF block.
        f.writeShort(2 + 6 + tiff.size());
        f.writeBytes("Exif\0\0");
        tiff.writeTo(f);
        f.write(jpeg, 2, jpeg.length - 2);
        return file.toByteArray();
    }

    @Test
    public void exifPropertiesAndThumbnail() throws Exception {
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        ImageUtil.write(picture(16, 12, Color.RED, BufferedImage.TYPE_INT_RGB), "jpg", thumb);
        Files.write(new File(dir, "photo.jpg").toPath(), exifJpeg(thumb.toByteArray()));

        Map map = ImageUtil.getExifProperty(path("photo.jpg"));
        assertEquals("TestCam", map.get("Make"));

        // The target is pre-filled with more bytes than the thumbnail, so a size equal to the
        // thumbnail shows the file was replaced rather than partly overwritten.
        Files.write(new File(dir, "thumb.jpg").toPath(), new byte[thumb.size() + 500]);
        ImageUtil.getThumbnail(path("photo.jpg"), path("thumb.jpg"));
        assertEquals(thumb.size(), new File(dir, "thumb.jpg").length());
        assertArrayEquals(new int[] { 16, 12 }, ImageUtil.getSize(path("thumb.jpg")));
    }
}
