/*
 * Decodes every frame of a GIF file through javax.imageio and keeps each as a full ARGB picture.
 * read composites the frames in order on one canvas, drawing each at the offset from its image
 * descriptor, and stores a snapshot of the canvas after each frame. getFrameCount and getFrame
 * then serve those snapshots.
 */
package com.talterix.platform.document.gif;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * GIF 动态图解码器，由 javax.imageio 的 GIF 读取器完成解码；
 * 每一帧按其位置绘制在整幅画布上，取得完整的静态图
 */
public class GifDecoder {

	/** 解码成功 */
	public static final int STATUS_OK = 0;

	/** 文件格式错误 */
	public static final int STATUS_FORMAT_ERROR = 1;

	/** 文件无法打开 */
	public static final int STATUS_OPEN_ERROR = 2;

	private List<BufferedImage> frames = new ArrayList<BufferedImage>();

	/**
	 * 读取 GIF 文件
	 * 
	 * @return 状态，STATUS_OK 为成功
	 */
	public int read(String path) {
		// A new read discards the previous frames first.
		frames.clear();
		ImageInputStream in = null;
		try {
			in = ImageIO.createImageInputStream(new File(path));
			if (in == null) {
				return STATUS_OPEN_ERROR;
			}
			ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
			reader.setInput(in);
			int count = reader.getNumImages(true);
			BufferedImage canvas = null;
			for (int i = 0; i < count; i++) {
				BufferedImage image = reader.read(i);
				Node root = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
				int left = 0;
				int top = 0;
				// Offsets stay 0 when a frame's metadata has no ImageDescriptor node.
				for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
					if ("ImageDescriptor".equals(node.getNodeName())) {
						NamedNodeMap attributes = node.getAttributes();
						left = Integer.parseInt(attributes.getNamedItem("imageLeftPosition").getNodeValue());
						top = Integer.parseInt(attributes.getNamedItem("imageTopPosition").getNodeValue());
					}
				}
				if (canvas == null) {
					// The canvas size comes from the first frame alone: left 10, top 5 and 100x50
					// give a 110x55 canvas, and later drawing outside it is clipped.
					canvas = new BufferedImage(left + image.getWidth(), top + image.getHeight(),
							BufferedImage.TYPE_INT_ARGB);
				}
				Graphics2D g = canvas.createGraphics();
				g.drawImage(image, left, top, null);
				g.dispose();
				// A copy is stored because the following frames keep drawing on the same canvas.
				BufferedImage frame = new BufferedImage(canvas.getWidth(), canvas.getHeight(),
						BufferedImage.TYPE_INT_ARGB);
				frame.getGraphics().drawImage(canvas, 0, 0, null);
				frames.add(frame);
			}
			reader.dispose();
			return STATUS_OK;
		} catch (Exception e) {
			// Frames decoded before the failure stay in the list.
			return STATUS_FORMAT_ERROR;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public int getFrameCount() {
		return frames.size();
	}

	public BufferedImage getFrame(int n) {
		// Out-of-range indexes return null instead of throwing.
		return n >= 0 && n < frames.size() ? frames.get(n) : null;
	}
}
