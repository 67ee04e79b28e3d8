/*
 * Gzips and gunzips whole byte arrays in memory. Each call builds its own streams, so no state is
 * shared between calls, and input that StringUtil.isEmpty flags yields null rather than an empty
 * array.
 */
package com.talterix.platform.util.compress;

import com.talterix.platform.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {

	private static final int BufferSize = 1024 * 4;

	private GZipUtil() {

	}

	public static final byte[] compress(byte[] input) throws IOException {
		if (StringUtil.isEmpty(input)) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		GZIPOutputStream gzos = new GZIPOutputStream(baos);
		gzos.write(input);
		// flush the deflated data and the gzip trailer before reading the buffer
		gzos.finish();

		byte[] output = baos.toByteArray();

		gzos.close();
		baos.close();

		return output;
	}

	public static final byte[] decompress(byte[] input) throws IOException {
		if (StringUtil.isEmpty(input)) {
			return null;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(input);

		GZIPInputStream gzis = new GZIPInputStream(bais);
		int offset = -1;
		byte[] buffer = new byte[BufferSize];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// read returns how many bytes it filled, which can be fewer than BufferSize, so only that
		// many are copied; -1 marks the end of the gzip data.
		while ((offset = gzis.read(buffer)) != -1) {
			baos.write(buffer, 0, offset);
		}
		byte[] output = baos.toByteArray();

		gzis.close();
		bais.close();
		baos.close();

		return output;
	}
}
