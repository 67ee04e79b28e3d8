/*
 * Converts data to and from zip form. A byte array travels as a single entry named "0", while
 * files and folders are written recursively into a zip file and later extracted into a folder. The
 * public compress(String, String) hands each file to the private recursive compress, which adds a
 * path prefix to every entry name. decompress(String, String) creates the target folder and passes
 * every entry name through resolveEntry, so no extracted path lands outside that folder.
 */
package com.talterix.platform.util.compress;

import com.talterix.platform.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipInputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtil {

	private static final int BufferSize = 1024 * 4;

	private ZipUtil() {

	}

	public static final byte[] compress(byte[] input) throws IOException {
		if (StringUtil.isEmpty(input)) {
			return null;
		}

		ByteArrayOutputStream baos = null;
		ZipOutputStream zos = null;
		byte[] output = null;

		try {
			baos = new ByteArrayOutputStream();
			zos = new ZipOutputStream(baos);

			// The entry name is fixed, and decompress(byte[]) reads only the first entry, so the
			// two byte-array methods work as a pair.
			zos.putNextEntry(new ZipEntry("0"));
			zos.write(input);
			zos.closeEntry();

			output = baos.toByteArray();
		} finally {
			zos.close();
			baos.close();
		}

		return output;
	}

	public static final void compress(String source, String target)
			throws IOException {
		if (StringUtil.isEmpty(source) || StringUtil.isEmpty(target)) {
			return;
		}

		ZipOutputStream zos = null;
		try {
			FileOutputStream fos = new FileOutputStream(target);
			zos = new ZipOutputStream(new BufferedOutputStream(fos));
			File srcFile = new File(source);
			// A folder given as the source gets no entry of its own; its children take the folder
			// name as prefix, e.g. source "data" holding "a.txt" gives entry "data/a.txt".
			if (srcFile.isDirectory()) {
				File[] files = srcFile.listFiles();
				for (int i = 0; i < files.length; i++) {
					compress(files[i], zos, srcFile.getName() + "/");
				}
			} else {
				compress(srcFile, zos, "");
			}
		} finally {
			if (null != zos) {
				zos.close();
			}
		}
	}

	private static void compress(File file, ZipOutputStream zos, String base)
			throws IOException {
		if (file.isDirectory()) {
			// Builds the folder's own entry and the prefix for its children, e.g. base "dir/"
			// with folder "sub" gives "dir/sub/".
			base = base + file.getName() + "/";
			// Directory entries end with "/", which makes isDirectory() true when they are read
			// back, so an empty folder is kept too.
			zos.putNextEntry(new ZipEntry(base));
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				compress(files[i], zos, base);
			}
		} else {
			zos.putNextEntry(new ZipEntry(base + file.getName()));
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis, 1024);
			int count;
			byte[] data = new byte[BufferSize];
			while ((count = bis.read(data, 0, BufferSize)) != -1) {
				zos.write(data, 0, count);
			}
			// Only the file stream is closed here; the zip entry stays open until the next
			// putNextEntry or the close of zos ends it.
			bis.close();
		}
	}

	public static final byte[] decompress(byte[] input) throws IOException {
		if (StringUtil.isEmpty(input)) {
			return null;
		}

		ByteArrayInputStream bais = null;
		ZipInputStream zis = null;
		ByteArrayOutputStream baos = null;
		byte[] output = null;

		try {
			bais = new ByteArrayInputStream(input);
			zis = new ZipInputStream(bais);
			// Positions the stream on the first entry only, so any later entries are ignored; with
			// no entry at all, read returns -1 at once and the result is an empty array.
			zis.getNextEntry();

			int count = -1;
			byte[] buffer = new byte[BufferSize];
			baos = new ByteArrayOutputStream();
			while ((count = zis.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
			}
			output = baos.toByteArray();
		} finally {
			if (zis != null) {
				zis.close();
			}
			if (baos != null) {
				baos.close();
			}
		}

		return output;
	}

	public static final void decompress(String source, String target)
			throws IOException {
		if (StringUtil.isEmpty(source) || StringUtil.isEmpty(target)) {
			return;
		}
		// Output paths are built by joining target and entry name as plain strings, so target
		// needs the trailing slash, e.g. "out" and "a.txt" become "out/a.txt".
		if (!target.endsWith("/")) {
			target = target + "/";
		}

		ZipInputStream zis = null;

		try {
			File file = new File(target);
			if (!file.exists()) {
				file.mkdirs();
			}

			ZipFile zip = new ZipFile(new File(source));
			Enumeration<ZipEntry> e = zip.getEntries();
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				if (entry.isDirectory()) {
					String name = entry.getName();
					// Directory entry names end with "/"; removing it leaves the folder path, e.g.
					// "data/sub/" becomes "data/sub".
					name = name.substring(0, name.length() - 1);
					File f = resolveEntry(target, name);
					f.mkdirs();
				} else {
					File f = resolveEntry(target, entry.getName());
					// Parents are created here because an archive can list a file before its
					// folder's entry, or have no folder entry at all.
					f.getParentFile().mkdirs();
					f.createNewFile();
					InputStream is = zip.getInputStream(entry);
					FileOutputStream fos = new FileOutputStream(f);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					int count = 0;
					byte[] b = new byte[BufferSize];
					while ((count = is.read(b, 0, BufferSize)) != -1) {
						bos.write(b, 0, count);
					}
					is.close();
					bos.close();
				}
			}
			zip.close();
		} finally {
			if (zis != null) {
				zis.close();
			}
		}
	}

	/**
	 * Rejects entry names that resolve outside target. Both paths are made canonical, which folds
	 * "..", and the entry must equal the base or start with the base plus a separator. E.g. base
	 * "/out" with name "../x" resolves to "/x" and throws. The separator is added so that a
	 * sibling such as "/outer/x" is not taken as inside "/out".
	 */
	private static File resolveEntry(String target, String name)
			throws IOException {
		File f = new File(target + name);
		String basePath = new File(target).getCanonicalPath();
		String path = f.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!path.equals(basePath) && !path.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: "
					+ name);
		}
		return f;
	}

	/**
	 * Returns true when ZipInputStream finds no entry at the start of the file at path.
	 */
	public static final boolean isEmpty(String path) throws IOException {
		boolean isEmpty = false;

		ZipInputStream zis = null;
		try {
			FileInputStream fis = new FileInputStream(path);
			CheckedInputStream cis = new CheckedInputStream(fis, new CRC32());
			zis = new ZipInputStream(cis);
			isEmpty = (zis.getNextEntry() == null);
		} finally {
			if (zis != null) {
				zis.close();
			}
		}
		return isEmpty;
	}

	public static void main(String[] args) throws IOException {
		ZipUtil.compress("d:/sqlite3.exe", "d:/1.zip");
	}
}
