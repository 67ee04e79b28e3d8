package com.talterix.platform.util;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifDirectory;
import com.talterix.platform.Platform;
import com.talterix.platform.document.gif.AnimatedGifEncoder;
import com.talterix.platform.document.gif.GifDecoder;
import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.net.http.HttpManager;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * All members are static, so the watermark settings and the loaded icon are shared by every caller
 * and thread in the JVM.
 */
public class ImageUtil {

	/**
	 * Monitor for the one-time icon load in initMarkIcon; the zero-length array is used only as an
	 * object to synchronize on.
	 */
	private static Object lock = new byte[0];
	// 缩放画布背景颜色
	private static final String ZoomColor = StringUtil.format(Platform.getProperty("platform.image.zoom.color"), "#ffffff");
	// 水印信息部分
	// 水印类型
	private static final String MarkType = Platform.getProperty("platform.image.watermark.type", "text");
	// 透明度
	private static final float MarkOpacity = NumberUtil.parseFloat(Platform.getProperty("platform.image.watermark.opacity"), 0.6f);
	// 水印X偏移
	private static final int MarkOffsetX = NumberUtil.parseInt(Platform.getProperty("platform.image.watermark.offset.x"), 0);
	// 水印Y偏移
	private static final int MarkOffsetY = NumberUtil.parseInt(Platform.getProperty("platform.image.watermark.offset.y"), 0);
	// 水印图标
	private static final String MarkIconPath = WebUtil.getMapPath(Platform.getProperty("platform.image.watermark.icon"));
	// 水印文字
	private static final String MarkTextWord = Platform.getProperty("platform.image.watermark.text.word");
	// 水印文字字体
	private static final String MarkTextFont = StringUtil.format(Platform.getProperty("platform.image.watermark.text.font"), "宋体");
	// 水印文字样式
	private static final int MarkTextStyle = NumberUtil.parseInt(Platform.getProperty("platform.image.watermark.text.style"), Font.PLAIN);
	// 水印文字大小
	private static final int MarkTextSize = NumberUtil.parseInt(Platform.getProperty("platform.image.watermark.text.size"), 16);
	// 水印文字颜色
	private static final String MarkTextColor = StringUtil.format(Platform.getProperty("platform.image.watermark.text.color"), "#000000");
	// 是否已经初始化水印图标
	private static boolean InitMarkIcon = false;
	// 水印图片
	private static BufferedImage MarkIcon = null;

	/**
	 * The private constructor keeps this a static-only utility that is never instantiated.
	 */
	private ImageUtil() {
	}

	public static final BufferedImage read(String path) throws IOException {
		if (StringUtil.isEmpty(path)) {
			return null;
		}
		if (path.startsWith("http://")) {
			return read(HttpManager.getByte(path));
		}
		if (path.startsWith("/")) {
			return read(new File(WebUtil.getMapPath(path)));
		}
		return read(new File(path));
	}

	public static final BufferedImage read(byte[] ary) throws IOException {
		return read(new ByteArrayInputStream(ary));
	}

	/**
	 * ImageIO.read returns null rather than throwing when no registered reader recognizes the
	 * data, so every read overload can yield null for an unsupported format.
	 */
	public static final BufferedImage read(File file) throws IOException {
		return ImageIO.read(file);
	}

	public static final BufferedImage read(InputStream is) throws IOException {
		return ImageIO.read(is);
	}

	/**
	 * The extension of the path names the ImageIO format, and the finally block closes the stream
	 * even when encoding throws; the boolean is false when ImageIO has no writer for that format.
	 */
	public static final boolean write(BufferedImage bi, String path) throws IOException {
		String ext = FileUtil.getFileExtName(path);
		OutputStream os = new FileOutputStream(path);
		try {
			return write(bi, ext, os);
		} finally {
			os.close();
		}
	}

	/**
	 * 输出图片，JPEG 不支持透明通道，带透明通道的图片先画到白底的 RGB 图片上，否则 ImageIO 不输出任何内容
	 */
	public static final boolean write(BufferedImage bi, String fileExt, OutputStream os) throws IOException {
		// Drawing with Color.WHITE as the background composites transparent pixels over white, so
		// a half-transparent pixel becomes a blend of its colour and white.
		if (bi.getColorModel().hasAlpha() && StringUtil.isContainWith("jpg,jpeg", fileExt, true)) {
			BufferedImage rgb = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(bi, 0, 0, Color.WHITE, null);
			g.dispose();
			bi = rgb;
		}
		return ImageIO.write(bi, fileExt, os);
	}

	/**
	 * 输出图片的长宽，0代表宽，1代表高，不具备可读取性时会读取失败
	 * 
	 * @param path
	 *            图片物理路径
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static final int[] getSize(String path) throws FileNotFoundException, IOException {
		// try-with-resources closes the file stream once decoding finishes or fails.
		try (FileInputStream fis = new FileInputStream(path)) {
			return getSize(fis);
		}
	}

	/**
	 * 输出图片的长宽，0代表宽，1代表高
	 * 
	 * @param ary
	 * @return
	 * @throws IOException
	 */
	public static final int[] getSize(byte[] ary) throws IOException {
		return getSize(new ByteArrayInputStream(ary));
	}

	/**
	 * 输出图片的长宽，0代表宽，1代表高
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static final int[] getSize(InputStream is) throws IOException {
		// If the data is not a recognized image, read returns null and getWidth then throws
		// NullPointerException instead of an IOException.
		BufferedImage bi = read(is);
		int[] size = { bi.getWidth(), bi.getHeight() };
		return size;
	}

	/**
	 * 输出图片的长宽，0代表宽，1代表高
	 * 
	 * @param source
	 * @return
	 * @throws IOException
	 */
	public static final int[] getSize(BufferedImage source) throws IOException {
		int[] size = { source.getWidth(), source.getHeight() };
		return size;
	}

	/**
	 * 生成背景图，指定背景色
	 * 
	 * @param width
	 * @param height
	 * @param color
	 * @return
	 */
	public static final BufferedImage getImage(int width, int height, String color) {
		// The canvas is opaque RGB and is filled edge to edge; getColor resolves the string
		// against ZoomColor.
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		Color append_color = getColor(color, ZoomColor);
		g.setColor(append_color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return bi;
	}

	/**
	 * 根据指定的大小缩放图片，当宽和高都为-1时，表示按原尺寸处理
	 * 
	 * @param source
	 *            源图片
	 * @param target
	 *            目标图片，扩展名决定导出的图片类型
	 * @param width
	 *            目标图片宽 <=0时表示原宽
	 * @param height
	 *            目标图片高 <=0时表示原高
	 * @throws IOException
	 */
	public static final void zoom(String source, String target, int width, int height) throws IOException {
		// This path-based form always pads to the exact size with the configured ZoomColor, and
		// write picks the output format from the target extension.
		BufferedImage biSource = read(new File(source));
		BufferedImage biTarget = zoom(biSource, width, height, true, ZoomColor);
		write(biTarget, target);
	}

	/**
	 * 根据指定的大小缩放图片，当宽和高都为-1时，表示按原尺寸处理
	 * 
	 * @param source
	 *            原图
	 * @param width
	 *            目标图片宽 <=0时表示原宽
	 * @param height
	 *            目标图片高 <=0时表示原高
	 * @param append
	 *            是否补图
	 * @param color
	 *            补画布颜色值，append为false时没效果
	 * @return
	 * @throws IOException
	 */
	public static final BufferedImage zoom(BufferedImage source, int width, int height, boolean append, String color) throws IOException {
		// 如果要缩放的宽和高都为不大于0，则不缩放
		if (width <= 0 && height <= 0) {
			// The same instance is returned, not a copy.
			return source;
		}
		// 缩放的目标宽，为0时标识采用原图的宽
		int aimWidth = width <= 0 ? source.getWidth() : width;
		// 缩放的目标高，为0时标识采用原图的高
		int aimHeight = height <= 0 ? source.getHeight() : height;
		// 不补画布
		if (!append) {
			// 生成一张目标大小空图
			BufferedImage target = new BufferedImage(aimWidth, aimHeight, BufferedImage.TYPE_3BYTE_BGR);
			// 将原图按目标大小绘制到新创建的空图上
			target.getGraphics().drawImage(source, 0, 0, aimWidth, aimHeight, null);
			// Without padding the image is stretched to exactly aimWidth by aimHeight and the
			// aspect ratio is not kept. For example, 400x200 with width 100 and height 0 becomes
			// 100x200. The BGR type has no alpha channel.
			return target;
		}
		// 补画布才与保持比例共同有效
		BufferedImage target = null;
		// 缩放宽、缩放高都比源图大或等，则此时为原图放大，不需要缩放
		if (aimWidth >= source.getWidth() && aimHeight >= source.getHeight()) {
			// There is no upscaling: an image that already fits is centred unscaled. For example,
			// 400x200 into 500x300 is drawn at (50, 50) with a border on every side.
			target = source;
		} else {
			double ratio = 0;
			// 指定了缩放的宽、高则按照受限的一边（较小的比例）等比缩放
			if (width > 0 && height > 0) {
				// When both sides are given, the smaller ratio keeps the whole image inside the
				// box. For example, 400x200 into 100x100 gives min(0.25, 0.5) = 0.25, a 100x50
				// image centred at (0, 25).
				ratio = Math.min((double) width / source.getWidth(), (double) height / source.getHeight());
			} else if (width <= 0) {
				ratio = (double) height / source.getHeight();
				// When only the height is given, the width follows the same ratio and the canvas
				// shrinks to match, so there is no padding. For example, 400x200 with height 100
				// gives ratio 0.5 and a 200x100 canvas; the int cast truncates fractions.
				width = (int) (source.getWidth() * ratio);
				aimWidth = width;
			} else if (height <= 0) {
				ratio = (double) width / source.getWidth();
				// This mirrors the height-only case. For example, 400x200 with width 100 gives
				// ratio 0.25 and a 100x50 canvas.
				height = (int) (source.getHeight() * ratio);
				aimHeight = height;
			}
			// 构建图像变换
			AffineTransform at = AffineTransform.getScaleInstance(ratio, ratio);
			// 计算i图像缩放变换
			AffineTransformOp ato = new AffineTransformOp(at, null);
			// 缩放原图；目标图由变换按原图类型创建（给定的 3BYTE_BGR 目标图在部分 JDK 上会把 RGB
			// 原图的颜色反转）
			target = ato.filter(source, null);
		}
		// 生成背景图，填充颜色
		BufferedImage bi = new BufferedImage(aimWidth, aimHeight, BufferedImage.TYPE_INT_RGB);
		// The padded result is always a new TYPE_INT_RGB image, so source alpha is flattened onto
		// the fill colour. Centring uses integer halves, so an odd margin leaves the extra pixel
		// on the right or bottom.
		Graphics2D g = bi.createGraphics();
		Color append_color = getColor(color, ZoomColor);
		g.setColor(append_color);
		// 背景画布颜色
		g.fillRect(0, 0, aimWidth, aimHeight);
		// 将原图画在画布中间
		g.drawImage(target, (aimWidth - target.getWidth(null)) / 2, (aimHeight - target.getHeight(null)) / 2, target.getWidth(null), target.getHeight(null), append_color, null);
		g.dispose();
		return bi;
	}

	/**
	 * The string is defaulted first, then every '#' is removed, and anything other than six
	 * characters gives null. The three parts from StringUtil.split are parsed as hexadecimal red,
	 * green and blue, and a non-hex character makes Integer.parseInt throw NumberFormatException.
	 */
	private static final Color getColor(String color, String defaultColor) {
		color = StringUtil.format(color, defaultColor);
		if (StringUtil.isEmpty(color)) {
			return null;
		}
		color = color.replace("#", "");
		if (color.length() != 6) {
			return null;
		}
		String[] ary = StringUtil.split(color, 2);
		return new Color(Integer.parseInt(ary[0], 16), Integer.parseInt(ary[1], 16), Integer.parseInt(ary[2], 16));
	}

	/**
	 * 给原图加文字或图片水印
	 * 
	 * @param source
	 * @return
	 * @throws IOException
	 */
	public static final BufferedImage mark(BufferedImage source) throws IOException {
		// MarkType "text" (any case) selects the configured word; any other value selects the
		// icon. If the icon could not be loaded, the source is returned unchanged.
		BufferedImage target = null;
		if (StringUtil.isSameIgnoreCase(MarkType, "text")) {
			target = markText(source, MarkTextWord);
		} else {
			// The flag is checked again inside initMarkIcon under lock, so concurrent first calls
			// load the icon only once.
			if (!InitMarkIcon) {
				initMarkIcon();
			}
			if (MarkIcon != null) {
				target = markIcon(source, MarkIcon);
			} else {
				target = source;
			}
		}
		return target;
	}

	/**
	 * The load attempt happens once per class load: an empty path or a read error is logged and
	 * leaves MarkIcon null. An unrecognized file also leaves it null, because read returns null.
	 */
	private static final void initMarkIcon() {
		synchronized (lock) {
			if (InitMarkIcon) {
				return;
			}
			try {
				if (StringUtil.isEmpty(MarkIconPath)) {
					throw new RuntimeException("水印图片路径不能为空！");
				}
				// MarkIconPath is already mapped under the web root.
				MarkIcon = read(new File(MarkIconPath));
			} catch (Exception e) {
				Log log = LogManager.getLog(ImageUtil.class);
				log.error("加载水印图片失败", e);
			}
			// The flag is set after the try, so a failed load is also final and later calls skip
			// the icon rather than retry.
			InitMarkIcon = true;
		}
	}

	/**
	 * 给指定图片增加文字水印
	 * 
	 * @param source
	 *            原图
	 * @param text
	 *            水印内容，支持中文
	 * @return
	 * @throws IOException
	 */
	public static final BufferedImage markText(BufferedImage source, String text) throws IOException {
		// This overload uses the configured offsets, opacity and font settings.
		return markText(source, MarkOffsetX, MarkOffsetY, MarkOpacity, text, MarkTextFont, MarkTextStyle, MarkTextSize, MarkTextColor);
	}

	/**
	 * 给指定图片增加文字水印
	 * 
	 * @param source
	 *            原图
	 * @param offset_x
	 *            水印离右边偏移量
	 * @param offset_y
	 *            水印离下面偏移量
	 * @param opacity
	 *            透明度，1是不透明
	 * @param text
	 *            水印内容，支持中文
	 * @return
	 * @throws IOException
	 */
	public static final BufferedImage markText(BufferedImage source, int offset_x, int offset_y, float opacity, String text) throws IOException {
		// This overload keeps the configured font, style, size and colour and takes placement and
		// opacity from the caller.
		return markText(source, offset_x, offset_y, opacity, text, MarkTextFont, MarkTextStyle, MarkTextSize, MarkTextColor);
	}

	/**
	 * 给指定图片增加文字水印
	 * 
	 * @param source
	 *            原图
	 * @param offset_x
	 *            水印离右边偏移量
	 * @param offset_y
	 *            水印离下面偏移量
	 * @param opacity
	 *            透明度，1是不透明
	 * @param text
	 *            水印内容，支持中文
	 * @param font
	 *            字体
	 * @param style
	 *            样式 <=0无样式 1粗体 2斜体 3粗斜体
	 * @param size
	 *            大小
	 * @param color
	 *            颜色
	 * @return
	 * @throws IOException
	 */
	public static final BufferedImage markText(BufferedImage source, int offset_x, int offset_y, float opacity, String text, String font, int style, int size, String color) throws IOException {
		// 不存在则直接返回
		if (StringUtil.isEmpty(source) || StringUtil.isEmpty(text)) {
			return source;
		}
		// 不合法则直接返回
		if (offset_x < 0 || offset_y < 0 || opacity < 0) {
			// Negative offsets or opacity leave the image untouched, and the original instance is
			// returned.
			return source;
		}
		// 透明度超过1时处理为1，表示不透明
		if (opacity > 1) {
			opacity = 1;
		}
		// 原文宽高
		int source_width = source.getWidth();
		int source_height = source.getHeight();
		// The source is copied into an opaque RGB image. SRC_ATOP over opaque pixels then blends
		// the text in at the given strength, so 0.6 shows 60% text colour over 40% of the pixel
		// beneath.
		BufferedImage target = new BufferedImage(source_width, source_height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = target.createGraphics();
		g.drawImage(source, 0, 0, source_width, source_height, null);
		// 透明设置，实现水印背景淡化
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, opacity));
		// 字体颜色
		g.setColor(getColor(color, MarkTextColor));
		// 字体设置
		Font theFont = new Font(font, style, size);
		// Measuring theFont directly means the metrics do not depend on the font currently set on
		// g.
		FontMetrics fm = g.getFontMetrics(theFont);
		// 居中显示
		int x = (source_width - fm.stringWidth(text)) / 2;
		int y = source_height - offset_y - 2;
		// 是否超过边界
		if (x < 0 || y < 0) {
			// Text wider than the image, or a baseline above the top, returns the unmarked copy
			// rather than the original instance.
			g.dispose();
			return target;
		}
		// 水印文字
		g.setFont(theFont);
		// 在指定坐标绘制水印文字
		g.drawString(text, x, y);
		g.dispose();
		return target;
	}

	/**
	 * 给指定图片增加图片水印
	 * 
	 * @param source
	 * @param imagePath
	 * @return
	 * @throws IOException
	 */
	public static final BufferedImage markIcon(BufferedImage source, String imagePath) throws IOException {
		// The icon path goes through read(String), so it may be an http URL, a web-root path or a
		// file path.
		return markIcon(source, MarkOffsetX, MarkOffsetY, MarkOpacity, read(imagePath));
	}

	/**
	 * 给指定图片增加图片水印
	 * 
	 * @param source
	 * @param icon
	 * @return
	 * @throws IOException
	 */
	public static final BufferedImage markIcon(BufferedImage source, BufferedImage icon) throws IOException {
		return markIcon(source, MarkOffsetX, MarkOffsetY, MarkOpacity, icon);
	}

	/**
	 * 给指定图片增加图片水印
	 * 
	 * @param source
	 *            原图
	 * @param offset_x
	 *            水印离右边偏移量
	 * @param offset_y
	 *            水印离下面偏移量
	 * @param opacity
	 *            透明度，1是不透明
	 * @param iconPath
	 *            图片路径
	 */
	public static final BufferedImage markIcon(BufferedImage source, int offset_x, int offset_y, float opacity, String iconPath) throws IOException {
		// An empty path returns null here, while the image-based overload returns the source.
		if (StringUtil.isEmpty(iconPath)) {
			return null;
		}
		BufferedImage icon = read(iconPath);
		return markIcon(source, offset_x, offset_y, opacity, icon);
	}

	/**
	 * 给指定图片增加图片水印
	 * 
	 * @param source
	 *            原图
	 * @param offset_x
	 *            水印离右边偏移量
	 * @param offset_y
	 *            水印离下面偏移量
	 * @param opacity
	 *            透明度，1是不透明
	 * @param icon
	 *            图片
	 */
	public static final BufferedImage markIcon(BufferedImage source, int offset_x, int offset_y, float opacity, BufferedImage icon) throws IOException {
		// 不存在则直接返回
		if (StringUtil.isEmpty(source) || StringUtil.isEmpty(icon)) {
			return source;
		}
		// 不合法则直接返回
		if (offset_x < 0 || offset_y < 0 || opacity < 0) {
			return source;
		}
		// 透明度超过1时处理为1，表示不透明
		if (opacity > 1) {
			opacity = 1;
		}
		// 原文宽高
		int source_width = source.getWidth();
		int source_height = source.getHeight();
		// 水印图片宽高
		int width_icon = icon.getWidth();
		int height_icon = icon.getHeight();
		// 右下角
		int x = source_width - width_icon - offset_x;
		int y = source_height - height_icon - offset_y;
		if (x < 0 || y < 0) {
			// An icon that does not fit inside the offsets leaves the original instance unmarked.
			return source;
		}
		// 复制源图片内容
		BufferedImage bi = new BufferedImage(source_width, source_height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.drawImage(source, 0, 0, source_width, source_height, null);
		// 透明设置，实现水印背景淡化
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, opacity));
		g.drawImage(icon, x, y, width_icon, height_icon, null);
		g.dispose();
		return bi;
	}

	/**
	 * 按目标尺寸从原图中央剪切一幅图
	 * 
	 * @param source
	 *            源图
	 * @param width
	 *            目标宽度
	 * @param height
	 *            目标高度
	 * @return 剪切出来的图片
	 * @throws IOException
	 */
	public static final BufferedImage clip(BufferedImage source, int width, int height) throws IOException {
		// A non-positive size on one side takes the source size for that side; both non-positive
		// returns the source as is.
		if (width <= 0 && height <= 0) {
			return source;
		}
		width = width <= 0 ? source.getWidth() : width;
		height = height <= 0 ? source.getHeight() : height;
		final int source_width = source.getWidth();
		final int source_height = source.getHeight();
		// A target no smaller than the source on both sides returns the same instance.
		if (width >= source_width && height >= source_height) {
			return source;
		}
		int x = 0;
		int y = 0;
		if (source_width > width) {
			// When the source is wider, x is centred and the cut starts at the top. For example,
			// 400x300 cut to 200x200 takes x = 100, y = 0.
			x = (source_width - width) / 2;
			y = 0;
			return clip(source, x, y, width, height);
		} else if (source_height > height) {
			x = 0;
			// This branch is reached only when the width already fits, and it centres vertically.
			// For example, 200x400 cut to 200x100 takes y = 150.
			y = (source_height - height) / 2;
		}
		return clip(source, x, y, width, height);
	}

	/**
	 * 剪切一幅图，指定矩形区域
	 * 
	 * @param source
	 *            源图片
	 * @param x
	 *            剪切矩形起始点x坐标
	 * @param y
	 *            剪切矩形起始点y坐标
	 * @param width
	 *            剪切矩形宽度
	 * @param height
	 *            剪切矩形高度
	 * @return
	 * @throws IOException
	 */
	public static final BufferedImage clip(BufferedImage source, int x, int y, int width, int height) throws IOException {
		// Negative coordinates are clamped to 0, and the size is then trimmed to end at the source
		// edge. For example, a 400-wide source with x 350 and width 100 keeps width 50. If x
		// reaches the source width, the width becomes non-positive and the BufferedImage
		// constructor throws IllegalArgumentException.
		x = x < 0 ? 0 : x;
		y = y < 0 ? 0 : y;
		if (width <= 0 && height <= 0) {
			return source;
		}
		width = width <= 0 ? source.getWidth() : width;
		height = height <= 0 ? source.getHeight() : height;
		final int source_width = source.getWidth();
		final int source_height = source.getHeight();
		width = x + width > source_width ? source_width - x : width;
		height = y + height > source_height ? source_height - y : height;
		// The crop runs through an AWT CropImageFilter producer and is redrawn into a new
		// TYPE_INT_RGB image, so any alpha is dropped.
		ImageFilter filter = new CropImageFilter(x, y, width, height);
		ImageProducer producer = new FilteredImageSource(source.getSource(), filter);
		Image target_image = Toolkit.getDefaultToolkit().createImage(producer);
		BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = target.getGraphics();
		g.drawImage(target_image, 0, 0, null);
		g.dispose();
		return target;
	}

	/**
	 * 将原图按目标图的扩展名转换类型
	 * 
	 * @param source
	 *            原图物理路径
	 * @param target
	 *            目标图物理路径
	 * @throws IOException
	 */
	public static final void convert(String source, String target) throws IOException {
		// This reads with ImageIO directly, not through read(String), so only a local file path
		// works here.
		BufferedImage source_image = ImageIO.read(new File(source));
		write(source_image, target);
	}

	/**
	 * 将原图转换指定类型的图片，jpg、png、bmp、wbmp、gif
	 * 
	 * @param source
	 *            原图
	 * @param type
	 *            目标类型
	 * @return
	 * @throws IOException
	 */
	public static final BufferedImage convert(BufferedImage source, String type) throws IOException {
		// A round trip through the encoder in memory, so the result carries that format's effects:
		// JPEG loss, and alpha flattened onto white by write. If no writer exists, no bytes are
		// written and the decode returns null.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		write(source, type, baos);
		BufferedImage target = read(baos.toByteArray());
		baos.close();
		return target;
	}

	/**
	 * 压缩图片
	 * 
	 * @param bi
	 *            原图
	 * @param quality
	 *            图片质量，0.1-1，最好0.5(0最差，1最好)
	 * @return 目标图片
	 * @throws IOException
	 */
	public static final BufferedImage compress(BufferedImage bi, float quality) throws IOException {
		// The image is first redrawn into 3-byte BGR so the JPEG encoder gets a three-channel
		// image with no alpha.
		BufferedImage biNew = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		biNew.getGraphics().drawImage(bi, 0, 0, null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(baos);
		JPEGEncodeParam jep = JPEGCodec.getDefaultJPEGEncodeParam(biNew);
		// The true flag forces baseline-compatible quantization tables for the chosen quality.
		jep.setQuality(quality, true);
		encoder.encode(biNew, jep);
		// Decoding the encoded bytes returns an image that carries the compression artifacts. The
		// smaller size is realized only when it is written as JPEG again.
		BufferedImage target = read(baos.toByteArray());
		baos.close();
		return target;
	}

	/**
	 * 将彩色图片转换为灰照
	 * 
	 * @param source
	 *            原彩图
	 * @return 黑白图片
	 */
	public static final BufferedImage gray(BufferedImage source) {
		int width = source.getWidth();
		int height = source.getHeight();
		// The target stays three-channel BGR, so each converted pixel holds equal values in its
		// three colour bands.
		BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		ColorConvertOp cco = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
		cco.filter(source, target);
		return target;
	}

	/**
	 * 图片旋转
	 * 
	 * @param source
	 *            原图
	 * @param degree
	 *            旋转角度
	 * @return 旋转后的图片
	 */
	public static final BufferedImage rotate(BufferedImage source, int degree) {
		// 获得原图大小
		final int iw = source.getWidth();
		final int ih = source.getHeight();
		int w = 0;
		int h = 0;
		int x = 0;
		int y = 0;
		// Degrees are normalized to 0 to 359. For example, -90 becomes 270 and 450 becomes 90.
		degree = degree % 360;
		if (degree < 0) {
			degree = 360 + degree;
		}
		// The multiplier is π/180, converting degrees to radians.
		double ang = degree * 0.0174532925;
		if (degree == 180 || degree == 0 || degree == 360) {
			w = iw;
			h = ih;
		} else if (degree == 90 || degree == 270) {
			w = ih;
			h = iw;
		} else {
			// For other angles the canvas holds the rotated rectangle. For 100x50 at 45°, w = h =
			// 106.
			double cos = Math.abs(Math.cos(ang));
			double sin = Math.abs(Math.sin(ang));
			w = (int) Math.ceil(iw * cos + ih * sin);
			h = (int) Math.ceil(iw * sin + ih * cos);
		}
		// These offsets place the source in the centre of the canvas before rotation about the
		// canvas centre. For example, 100x50 at 90° gives a 50x100 canvas with x = -25 and y = 25.
		x = w / 2 - iw / 2;
		y = h / 2 - ih / 2;
		// The canvas copies the source's image type, and a source of TYPE_CUSTOM makes this
		// constructor throw IllegalArgumentException.
		BufferedImage target = new BufferedImage(w, h, source.getType());
		Graphics gs = target.getGraphics();
		// No colour is set first, so the corners left uncovered by the rotated image keep the
		// Graphics object's default colour.
		gs.fillRect(0, 0, w, h);// 以给定颜色绘制旋转后图片的背景
		AffineTransform at = new AffineTransform();
		at.rotate(ang, w / 2, h / 2);// 旋转图象
		at.translate(x, y);
		// Nearest-neighbour sampling keeps pixel values unblended, which leaves jagged edges at
		// angles other than multiples of 90°.
		AffineTransformOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		op.filter(source, target);
		return target;
	}

	/**
	 * 当前屏幕截取
	 * 
	 * @return 桌面截屏
	 * @throws IOException
	 * @throws AWTException
	 */
	public static final BufferedImage getScreenCapture() throws AWTException, IOException {
		// Only the size reported by the default Toolkit is captured, starting at (0, 0); in a
		// headless JVM the Robot constructor throws HeadlessException.
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle rectangle = new Rectangle(0, 0, (int) dimension.getWidth(), (int) dimension.getHeight());
		return new Robot().createScreenCapture(rectangle);
	}

	/**
	 * 将若干静态图合成 gif动态图
	 * 
	 * @param source
	 *            原图集
	 * @param target
	 *            带动态图的gif图
	 * @param repeat
	 *            循环次数，0为无限次循环
	 * @param delay
	 *            间隔，0为无间隔。原值按 1/1/100秒显示为标准时间
	 */
	public static final void encodeGif(String[] source, String target, int repeat, int delay) throws IOException {
		// A single delay becomes a one-element array, so every frame uses it.
		encodeGif(source, target, repeat, new int[] { delay });
	}

	/**
	 * 将若干静态图合成 gif动态图
	 * 
	 * @param source
	 *            原图集
	 * @param target
	 *            带动态图的gif图
	 * @param repeat
	 *            循环次数，0为无限次循环
	 * @param delay
	 *            间隔，0为无间隔。原值按 1/1/100秒显示为标准时间
	 */
	public static final void encodeGif(String[] source, String target, int repeat, int[] delay) throws IOException {
		// With no source images, the method returns before the target file is started.
		if (StringUtil.size(source) < 1) {
			return;
		}
		AnimatedGifEncoder age = new AnimatedGifEncoder(); // 创建GIF动画对象
		age.setRepeat(repeat); // 设定动画循环次数（0循环）
		age.start(target); // 开始创建动画
		int size = StringUtil.size(delay);
		// 遍历所有帧
		for (int i = 0; i < StringUtil.size(source); i++) {
			// Each frame's delay is set just before that frame is added. For example, delays {10,
			// 20} over four frames give 10, 20, 20, 20.
			age.setDelay(i < size ? delay[i] : delay[size - 1]); // 设定每帧间的时间间隔，不足时沿用最后一个
			// Frames are read as plain files, and each frame is passed to the encoder as read
			// returns it.
			age.addFrame(read(new File(source[i])));
		}
		age.finish(); // 完成动画创建
	}

	/**
	 * 将一张动态图分离成多张静态图，仅支持gif动态图的分离
	 * 
	 * @param source
	 *            原图
	 * @param directory
	 *            保存目录
	 * @param isAutoRename
	 *            是否自动生成静态图的文件名
	 * @return 分离后保留的路径集合
	 * @throws IOException
	 */
	public static final String[] decodeGif(String source, String directory, boolean isAutoRename) throws IOException {
		String name = null;
		if (!isAutoRename) {
			// The source's main name is needed only for the non-auto naming scheme.
			name = FileUtil.getFileMainName(source);
		}
		GifDecoder decoder = new GifDecoder();
		decoder.read(source);
		int count = decoder.getFrameCount();
		String[] array = new String[count];
		directory = FileUtil.formatFolderPath(directory);
		for (int i = 0; i < count; i++) {
			BufferedImage frame = decoder.getFrame(i); // frame i
			if (isAutoRename) {
				// Frames are written through write, so the .jpg extension makes any transparent
				// pixels white.
				array[i] = directory + FileUtil.generateFileName() + ".jpg";
			} else {
				// Frames are named <main name>_<index>.jpg, and the returned array lists the paths
				// in frame order.
				array[i] = directory + name + "_" + i + ".jpg";
			}
			write(frame, array[i]);
		}
		return array;
	}

	/**
	 * 获取照片的Exif元数据，如果没有将返回null
	 * 
	 * @param path
	 *            jpg照片路径
	 * @return HashMap 照片元数据
	 * @throws Exception
	 */
	public static final HashMap getExifProperty(String path) throws Exception {
		// Mode 1 collects tags only, and the result is null when the file has no EXIF tags.
		return getExifPropertyWithThumbnail(1, path, null);
	}

	/**
	 * 获取照片的缩略图
	 * 
	 * @param source
	 *            原始照片路径
	 * @param target
	 *            缩略图照片存放路径
	 * @throws Exception
	 */
	public static final void getThumbnail(String source, String target) throws Exception {
		// Mode 2 writes only the thumbnail, and its map result is always null, so it is discarded.
		getExifPropertyWithThumbnail(2, source, target);
	}

	/**
	 * 获取照片的Exif元数据与照片的缩略图，如果没有将返回null
	 * 
	 * @param source
	 *            原始照片路径
	 * @param target
	 *            缩略图照片存放路径
	 * @return 照片元数据
	 * @throws Exception
	 */
	public static final HashMap getExifPropertyWithThumbnail(String source, String target) throws Exception {
		// Mode 3 collects tags and also writes the thumbnail when one is present.
		return getExifPropertyWithThumbnail(3, source, target);
	}

	/**
	 * 获取照片的Exif元数据与照片的缩略图
	 * 
	 * @param type
	 *            1:元数据 2:缩略图 3：元数据与缩略图
	 * @param source
	 *            原始照片路径
	 * @param target
	 *            缩略图照片存放路径
	 * @return 照片元数据，仅取缩略图时为null
	 * @throws Exception
	 */
	private static final HashMap getExifPropertyWithThumbnail(int type, String source, String target) throws Exception {
		// The map stays null in mode 2 or when the EXIF directory has no tags.
		HashMap map = null;
		try {
			File jpeg = new File(source);
			Metadata metadata = JpegMetadataReader.readMetadata(jpeg);
			Directory exif = metadata.getDirectory(ExifDirectory.class);
			Iterator tags = exif.getTagIterator();
			// The map is created only when at least one tag exists and metadata is wanted.
			if (tags.hasNext() && type != 2) {
				map = new HashMap();
			}
			while (tags.hasNext()) {
				Tag tag = (Tag) tags.next();
				if (type != 2) {
					map.put(tag.getTagName(), tag.getDescription());
				}
				// The tag name is matched case-insensitively, and its raw bytes are the embedded
				// thumbnail image.
				if (tag.getTagName().equalsIgnoreCase("Thumbnail Data") && type != 1) {
					byte[] buffer = exif.getByteArray(tag.getTagType());
					// Opening the file with "rw" creates the target file if it does not exist.
					FileChannel fc = new RandomAccessFile(new File(target), "rw").getChannel();
					// Mapping buffer.length bytes in READ_WRITE mode grows a shorter target file, and
					// truncate cuts a longer one, so the file holds just the thumbnail.
					MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_WRITE, 0, buffer.length);
					mbb.put(buffer);
					mbb.force();
					fc.truncate(buffer.length);
					fc.close();
				}
			}
		} catch (JpegProcessingException e) {
			// Library failures are wrapped in a plain Exception, each with a message for its
			// stage.
			throw new Exception("处理照片错误！", e);
		} catch (MetadataException e) {
			throw new Exception("读取照片元数据错误！", e);
		} catch (FileNotFoundException e) {
			// This catch must come before the IOException one: FileNotFoundException is its
			// subclass, and the reverse order would not compile.
			throw new Exception("存储照片缩略图错误！", e);
		} catch (IOException e) {
			throw new Exception("存储照片缩略图错误！", e);
		}
		return map;
	}

	/**
	 * Prints every EXIF tag of a fixed local JPEG as name====>description.
	 */
	public static void main(String[] args) throws Exception {
		Map map = ImageUtil.getExifProperty("e:/1.jpg");
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			System.out.println(key + "====>" + map.get(key));
		}
	}
}
