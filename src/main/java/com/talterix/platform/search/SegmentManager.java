package com.talterix.platform.search;

import com.talterix.platform.util.StringUtil;

import java.io.IOException;

import jeasy.analysis.MMAnalyzer;

/**
 * 中文分词处理工厂。
 * 
 * 
 */
public class SegmentManager {

	/**
	 * One analyzer is shared by all static calls; the word methods work on the MMAnalyzer
	 * dictionary through static calls and do not use this instance.
	 */
	private static MMAnalyzer cnAnalyzer = new MMAnalyzer();

	private SegmentManager() {

	}

	/**
	 * 向词典中增加词条
	 * 
	 * @param word
	 */
	public static final void insertWord(String word) {
		// Null or empty words are ignored, so nothing is added or removed for them and contains
		// returns false.
		if (!StringUtil.isEmpty(word)) {
			MMAnalyzer.addWord(word);
		}
	}

	/**
	 * 判断词条是否已经包含。
	 * 
	 * @param word
	 * @return
	 */
	public static final boolean contains(String word) {
		if (!StringUtil.isEmpty(word)) {
			return MMAnalyzer.contains(word);
		}
		return false;
	}

	/**
	 * 从词典中删除词条
	 * 
	 * @param word
	 */
	public static final void deleteWord(String word) {
		if (!StringUtil.isEmpty(word)) {
			MMAnalyzer.removeWord(word);
		}
	}

	/**
	 * 返回加入的词条数目
	 * 
	 * @return
	 */
	public static final int size() {
		return MMAnalyzer.size();
	}

	/**
	 * 获取字符串分词结果，使用默认逗号间隔。
	 * 
	 * @param text
	 * @return String
	 * @throws IOException
	 */
	public static final String segment(String text) throws IOException{
		return segment(text ,",");
	}
	/**
	 * 获取字符串分词结果。
	 * 
	 * @param text
	 * @param splitor
	 * @return String
	 * @throws IOException
	 */
	public static final String segment(String text ,String splitor) throws IOException{
		// No empty check here, so null text is passed straight to the analyzer.
		return cnAnalyzer.segment(text ,splitor);
	}

	public static void main(String[] args) throws IOException {
		String res = SegmentManager.segment("我爱北京天安门");
		System.out.println(res);
	}
}
