/*
 * Keeps a set of stopwords read from a UTF-8 file under the platform home and compiles them into
 * one case-insensitive pattern. That pattern is used to detect or replace the words in text.
 * Insert and delete re-read the file, change the list, write it back, then rebuild the pattern
 * from that list. A class-load build reads the file once at startup, and reload() does the same
 * again on demand.
 */
package com.talterix.platform.policy.kfs;

import com.talterix.platform.Platform;
import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.util.CollectionUtil;
import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @Usage 非法词替换器
 * 1、服务等待同步
 * 2、单机模式：待同步服务作为集群服务时建议使用定时同步机制或专门模块提供集群化同步服务
 */

public class StopwordUtil {

	private static String StopwordFilePath=Platform.getHome()+"stopword.txt";
	private static Pattern pattern;
	
	private StopwordUtil(){
	}
	
	static{
		// Runs on class load, so the pattern is ready before the first check or replace.
		reload();
	}
	
	/**
	 * 重新加载
	 */
	public final static void reload(){
		Log log=LogManager.getLog(StopwordUtil.class);
		try {
			List<String> list=list();
			reload(list);
		} catch (IOException e) {
			// When reading fails the previous pattern stays in place; at startup it stays null, so
			// checks return false and replaces return the input.
			log.error("读取非法词数据失败！", e);
		}
	}
	/**
	 * 重新加载
	 */
	private final static void reload(List<String> list){
		// Stopwords are quoted and joined with "|" into one alternation, so a word holding regex
		// metacharacters matches only itself.
		// Blank lines are skipped; a null or empty list, as from a missing or empty file, leaves
		// the pattern unset.
		List<String> words=new ArrayList<String>();
		for(int i=0;i<StringUtil.size(list);i++){
			String word=list.get(i).trim();
			if(word.length()>0){
				words.add(Pattern.quote(word));
			}
		}
		String regex=StringUtil.join(words, "|", true);
		pattern=StringUtil.isEmpty(regex) ? null : Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}
	
	/**
	 * 获取非法词列表
	 * @return 文件不存在时返回null
	 */
	public final static List<String> list() throws IOException{
		List<String> list=null;
		File file=FileUtil.getFile(StopwordFilePath);
		if(file.exists()){
			list=FileUtil.readFileToList(file, "utf-8");
			// Repeated lines are dropped before the list is used or written back.
			list=CollectionUtil.deleteSame(list);
		}
		return list;
	}
	
	/**
	 * 新增非法词
	 * @param stopword
	 */
	public final static void insertStopword(String stopword) throws IOException{
		List<String> list=list();
		if(list==null){
			list=new ArrayList<String>();
		}
		// A word already present is not added twice, but the file is still rewritten.
		if(!list.contains(stopword)){
			list.add(stopword);
		}
		// The file is written before the pattern is rebuilt, so a failed write throws and leaves
		// the old pattern active.
		FileUtil.writeListToFile(StopwordFilePath, list, "utf-8");
		reload(list);
	}
	
	/**
	 * 删除非法词
	 * @param stopword
	 */
	public final static void deleteStopword(String stopword) throws IOException{
		List<String> list=list();
		if(list==null){
			return;
		}
		if(list.contains(stopword)){
			list.remove(stopword);
		}
		FileUtil.writeListToFile(StopwordFilePath, list, "utf-8");
		reload(list);
	}
	
	public final static boolean doCheckExist(String input){
		if(pattern==null || StringUtil.isEmpty(input)) return false;
		// Any occurrence counts, case-insensitively; with stopword "ab", the input "xABy" returns
		// true.
		return pattern.matcher(input).find(); //matches 是全文匹配
	}
	
	public final static String doReplace(String input,String theReplace){
		if(pattern==null || StringUtil.isEmpty(input) || StringUtil.isEmpty(theReplace)) return input;
		// Each whole match becomes one copy of theReplace; with stopwords "ab" and "c" and "*" as
		// the replacement, "xABc" becomes "x**".
		return pattern.matcher(input).replaceAll(theReplace);
	}
	
	public static void main(String[] args) {
		String s="妹妹";
		System.out.println(StopwordUtil.doCheckExist(s));
		System.out.println(StopwordUtil.doReplace(s, "*"));
	}
}
