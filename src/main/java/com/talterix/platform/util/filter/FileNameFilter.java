/*
 * Accepts files by name in one of three modes set by the factory methods: the extension matched by
 * a case-insensitive regex, a name containing a regex match, or a name starting with a literal
 * prefix. The constructor compiles a pattern for the two regex modes and keeps the plain string
 * for the prefix mode; accept uses whichever was set.
 */
package com.talterix.platform.util.filter;

import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class FileNameFilter implements FileFilter {

	private static final int TypeExtension = 1;// 扩展名
	private static final int TypePrefix = 2;// 前缀
	private static final int TypeContain = 3;// 包含

	private int type;// 类型
	private String prefix;
	private Pattern pattern;

	public static final FileNameFilter getPrefixNameFilter(String keyword) {
		return new FileNameFilter(keyword, TypePrefix);
	}

	public static final FileNameFilter getContainNameFilter(String keyword) {
		return new FileNameFilter(keyword, TypeContain);
	}

	public static final FileNameFilter getExtensionNameFilter(String keyword) {
		return new FileNameFilter(keyword, TypeExtension);
	}

	public static final FileNameFilter getExtensionNameFilter(String[] aryKeyword) {
		// The keywords become regex alternatives, e.g. {"jpg","png"} gives "jpg|png"; find()
		// matches anywhere in the extension, so "jpg" also accepts "jpgx".
		return new FileNameFilter(StringUtil.join(aryKeyword, "|"),
				TypeExtension);
	}

	private FileNameFilter() {

	}

	private FileNameFilter(String regex, int type) {

		if (type == TypePrefix) {
			prefix = regex;
		} else {
			pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		}

		this.type = type;
	}

	public boolean accept(File file) {
		if (type == TypeExtension) {
			if (file.isDirectory()) {
				return false;
			}
			String extName = FileUtil.getFileExtName(file.getName());
			return pattern.matcher(extName).find();
		} else if (type == TypeContain) {
			return pattern.matcher(file.getName()).find();
		} else if (type == TypePrefix) {
			// Unlike the regex modes, the prefix test is case-sensitive.
			return file.getName().startsWith(prefix);
		}
		return false;
	}

}
