/*
 * Stand-in for the JDK's old com.sun.image.codec.jpeg codec (gone since Java 7): only the members
 * that ImageUtil calls, with the encoding done by javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public class JPEGCodec {

    private JPEGCodec() {
    }

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }

    /**
     * The image is ignored here; the real codec derived its parameters from it.
     */
    public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
        return new JPEGEncodeParam();
    }
}
