/*
 * Models one part of a parsed upload, either a plain form field or a file, with protected
 * chainable setters for same-package code to fill it and public getters for callers to read it. A
 * field keeps a single value until addValue switches it to a list, and the value getters then read
 * from that list instead. File parts carry paths, type, extension, size and raw bytes.
 * Watermarking is reported only when the file name counts as an image.
 */
package com.talterix.platform.net.upload;

import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * <p>Title: 上传文件的建模类</p>
 *
 * <p>Description: 本类是针对上传文件建立的Model，按照文件分为普通表单元素和文件元素
 * 本类中主要定义上传文件的相关信息，相对路径，本地保存的绝对路径，
 * 文件大小，文件内容等。</p>
 *
 */
public class UploadItem {
	private boolean isFile = false;
	private boolean isAddWatermark;
	private String filePath, realPath, fileType, fileExt, errorMessage, fileName;
	private int fileSize;
	private byte[] body;

	private String name, value;
	private ArrayList<String> valueList;

	protected UploadItem() {
	}

	/**
	 * 获取表单元素的名字
	 * @return
	 */
	public String getName() {
		return this.name;
	}

	protected UploadItem setName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * 普通表单元素的内容，如果多个元素则用逗号做分隔符连成一个字符串
	 * @return
	 */
	public String getValue() {
		return getValue(",");
	}

	public String getValue(String separator) {
		// With no list, the single stored value is returned as is; once addValue has run, every
		// collected value is joined with the given separator.
		return valueList == null ? value : StringUtil.join(valueList, separator);
	}

	public String[] getValues() {
		// Without a list this yields a one-element array, which holds null if no value was ever
		// set.
		return valueList == null ? new String[]{value} : StringUtil.ListToArray(valueList);
	}

	protected UploadItem setValue(String value) {
		this.value = value;
		return this;
	}

	protected UploadItem addValue(String theValue) {
		// The first call copies the earlier single value into the new list so it is kept. For
		// example, setValue("a") then addValue("b") gives ["a","b"], and with no prior setValue
		// the list starts with null.
		if( valueList == null ) {
			this.valueList = new ArrayList<>();
			this.valueList.add(this.value);
		}
		this.valueList.add(theValue);
		return this;
	}

	/**
	 * 该表单元素是否是文件
	 * @return
	 */
	public boolean isFile() {
		return this.isFile;
	}

	protected UploadItem setFile(boolean isFile) {
		this.isFile = isFile;
		return this;
	}

	public boolean isAddWatermark() {
		// Both conditions must hold, so the flag set on a non-image file still reads false here.
		return FileUtil.isImage(this.fileName) && this.isAddWatermark;
	}

	protected UploadItem setAddWatermark(boolean isAddWatermark) {
		this.isAddWatermark = isAddWatermark;
		return this;
	}

	public String getFileName() {
		return fileName;
	}

	protected UploadItem setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	/**
	 * 获取文件相对路径
	 * @return 该文件相对路径
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * 获取文件保存的绝对路径
	 * @return 文件的绝对路径
	 */
	public String getRealPath() {
		return realPath;
	}

	protected UploadItem setRealPath(String realPath) {
		this.realPath = realPath;
		return this;
	}

	protected UploadItem setFilePath(String filePath) {
		this.filePath = filePath;
		return this;
	}

	/**
	 * 返回文件的类型
	 * @return 文件类型
	 */
	public String getFileType() {
		return fileType;
	}

	protected UploadItem setFileType(String fileType) {
		this.fileType = fileType;
		return this;
	}

	public String getFileExt() {
		return fileExt;
	}

	protected UploadItem setFileExt(String ext) {
		this.fileExt = ext;
		return this;
	}

	/**
	 * 获取文件大小
	 * @return 以字节计算的文件大小
	 */
	public int getFileSize() {
		return fileSize;
	}

	protected UploadItem setFileSize(int fileSize) {
		this.fileSize = fileSize;
		return this;
	}

	protected UploadItem setBody(byte[] body) {
		this.body = body;
		return this;
	}

	/**
	 * 获取文件的内容，该内容是按照utf-8文件格式要求输出的
	 * @return 文件的内容
	 * @throws UnsupportedEncodingException
	 */
	public String getBody() throws IOException {
		// Decodes the stored bytes as UTF-8; a null body makes this constructor throw
		// NullPointerException.
		return new String(body, "utf-8");
	}

	/**
	 * 获取原始二进制文件内容
	 * @return 文件的内容
	 */
	public byte[] getBodyInByte() {
		// Hands back the stored array itself, so changes to it are seen by this item.
		return body;
	}

	protected UploadItem setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		return this;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}
}
