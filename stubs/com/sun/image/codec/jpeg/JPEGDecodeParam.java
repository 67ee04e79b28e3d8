/*
 * Stand-in for the JDK's old com.sun.image.codec.jpeg codec: the empty type that
 * metadata-extractor's JPEG reader names in a signature.
 */
package com.sun.image.codec.jpeg;

public interface JPEGDecodeParam {
}
