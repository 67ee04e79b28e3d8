/*
 * Writes an animated GIF through the javax.imageio GIF writer, called as start, then addFrame per
 * frame, then finish. setDelay affects frames added after it, and setRepeat must come before the
 * first addFrame because the loop setting rides on the first frame only. start, addFrame and
 * finish report failure as false instead of throwing.
 */
package com.talterix.platform.document.gif;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * GIF 动态图编码器，由 javax.imageio 的 GIF 写入器完成编码
 */
public class AnimatedGifEncoder {

	private static final String FORMAT = "javax_imageio_gif_image_1.0";

	private ImageWriter writer = null;
	private ImageOutputStream out = null;

	/** 循环次数，0为无限循环，-1为不循环 */
	private int repeat = -1;

	/** 帧间隔，单位为 1/100 秒 */
	private int delay = 0;

	private boolean isFirstFrame = true;

	/**
	 * 设置循环次数，0为无限循环
	 */
	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	/**
	 * 设置下一帧的显示时间，单位毫秒
	 */
	public void setDelay(int ms) {
		// Rounds milliseconds to hundredths of a second: 125 ms gives 12.5, rounded to 13.
		this.delay = Math.round(ms / 10.0f);
	}

	/**
	 * 开始写入文件
	 */
	public boolean start(String file) {
		try {
			File target = new File(file);
			target.delete();
			out = ImageIO.createImageOutputStream(target);
			writer = ImageIO.getImageWritersByFormatName("gif").next();
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			isFirstFrame = true;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 添加一帧
	 */
	public boolean addFrame(BufferedImage image) {
		if (writer == null || image == null) {
			return false;
		}
		try {
			// Copies the frame into an opaque RGB image, so alpha is dropped and transparent areas
			// show the new image's initial black.
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.getGraphics().drawImage(image, 0, 0, null);
			IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(rgb),
					null);
			IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(FORMAT);
			IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
			control.setAttribute("disposalMethod", "none");
			control.setAttribute("userInputFlag", "FALSE");
			control.setAttribute("transparentColorFlag", "FALSE");
			control.setAttribute("delayTime", String.valueOf(delay));
			control.setAttribute("transparentColorIndex", "0");
			root.appendChild(control);
			// A negative repeat writes no loop extension; 0 or more adds it once, to the first
			// frame.
			if (isFirstFrame && repeat >= 0) {
				IIOMetadataNode extensions = new IIOMetadataNode("ApplicationExtensions");
				IIOMetadataNode extension = new IIOMetadataNode("ApplicationExtension");
				extension.setAttribute("applicationID", "NETSCAPE");
				extension.setAttribute("authenticationCode", "2.0");
				// Loop sub-block: marker byte 1, then the count low byte first; repeat 300 gives
				// bytes 1, 44, 1.
				extension.setUserObject(new byte[] { 1, (byte) (repeat & 0xff), (byte) ((repeat >> 8) & 0xff) });
				extensions.appendChild(extension);
				root.appendChild(extensions);
			}
			// Merging puts the added nodes back into the metadata the writer uses for this frame.
			metadata.mergeTree(FORMAT, root);
			writer.writeToSequence(new IIOImage(rgb, null, metadata), null);
			// Cleared only after a successful write, so a failed first frame leaves the loop
			// extension for the next attempt.
			isFirstFrame = false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 完成写入并关闭文件
	 */
	public boolean finish() {
		if (writer == null) {
			return false;
		}
		try {
			writer.endWriteSequence();
			out.close();
			writer.dispose();
			// With the writer nulled, addFrame and a second finish return false until start runs
			// again.
			writer = null;
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
