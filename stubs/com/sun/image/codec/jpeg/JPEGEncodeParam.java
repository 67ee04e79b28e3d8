/*
 * Stand-in for the JDK's old com.sun.image.codec.jpeg codec: the encoding quality handed to
 * JPEGImageEncoder.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

    private float quality = 0.75f;

    /**
     * @param quality from 0 (smallest file) to 1 (best picture)
     * @param forceBaseline kept for the callers; javax.imageio writes baseline JPEG
     */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = Math.max(0f, Math.min(1f, quality));
    }

    float getQuality() {
        return quality;
    }
}
