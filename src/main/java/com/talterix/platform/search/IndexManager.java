/*
 * Keeps one manager for each index folder under the platform home's index directory, cached in a
 * static table. It wraps Lucene writers, readers and searchers so that each insert, delete,
 * optimize, merge or rebuild opens its own handle and closes it in finally. Those methods are
 * synchronized on the manager. The analyzer and the merge factor are shared statics, set once from
 * platform properties. When opening a handle fails, a lock file path found in the exception
 * message is deleted unless a writer of this manager is still open, and the open is tried once
 * more.
 */
package com.talterix.platform.search;

import com.talterix.platform.Platform;
import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.util.NumberUtil;
import com.talterix.platform.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.RAMDirectory;

/**
 * 索引管理器。封装Lucene的接口，提供方便的编程方法实现索引的新建、合并、插入和删除操作。
 * 
 *
 */

public class IndexManager {
	private static Log log = LogManager.getLog(IndexManager.class);

	private static Object lock = new byte[0];

	private static Hashtable<String, IndexManager> managers = new Hashtable<String, IndexManager>();

	/**
	 * Stays null when the configured class cannot be loaded or instantiated, because those
	 * failures are only logged.
	 */
	private static Analyzer analyzer = null;
	
	private static String basePath = null;
	private static int factor = 10;
    
    static {
    	try {
    		basePath = Platform.getHome() +"index/";
    		
			// The factor comes from platform.search.factor through NumberUtil.parseInt, with 10
			// given as the second argument.
			String value = Platform.getProperty("platform.search.factor");
			factor = NumberUtil.parseInt(value ,10);
			
			String className = Platform.getProperty("platform.search.analyzer");
			
			// The analyzer class is named by platform.search.analyzer and built with its
			// no-argument constructor.
			analyzer = (Analyzer) Class.forName(className).newInstance();
		} catch(ClassNotFoundException e){
			log.error("类文件不存在!" ,e);
		} catch (IllegalAccessException e) {
			log.error("类对象访问失败！" ,e);
		} catch (InstantiationException e) {
			log.error("实例化对象失败！" ,e);
		}
    }
	
	private String folder = null;

	/**
	 * 索引路径
	 */
	private String indexPath = null;

	/**
	 * 本管理器打开、尚未关闭的写入器；有写入器时锁文件属于它们，不可删除
	 */
	private Set<IndexWriter> writers = Collections.synchronizedSet(new HashSet<IndexWriter>());

	private IndexManager(String folder) {
		try {
			
			this.folder = folder;
			
			// 根据索引名称，确定目录的绝对路径
			indexPath = basePath +this.folder;

			boolean exist = true;

			File dir = new File(indexPath);
			// A missing folder or an empty one counts as having no index, and in either case an
			// empty index is created, so later opens with create=false succeed.
			if (!dir.exists()) {
				dir.mkdirs();
				exist = false;
			} else {
				String[] fileNames = dir.list();
				if(StringUtil.size(fileNames) == 0){
					exist = false;
				}
				
			}

			// 如果索引目录不存在，则建立空的索引目录
			if (!exist) {
				IndexWriter indexWriter = new IndexWriter(indexPath ,
						analyzer, true);
				indexWriter.close();
			}

		} catch (IOException e) {
			// A failure here is only logged, so the manager is still cached and returned, and the
			// later opens report the error.
			log.error("初始化索引目录失败！" ,e);
		}
	}
	
	/**
	 * 根据索引帮助器的名称，获取索引管理器实例。
	 * 
	 * @param folder
	 * @return IndexManager 索引管理器
	 */
	public static IndexManager getInstance(String folder) {
        // An empty folder name gives null, never a manager for the base directory itself.
        if(StringUtil.isEmpty(folder)) {
        	return null;
        }
        
		IndexManager manager = managers.get(folder);
		
		// 第一次判断
		if (manager != null) {
			return manager;
		}
		
		synchronized (lock) {
			// The second lookup under the lock stops two threads that both missed the cache from
			// building two managers for one folder.
			manager = managers.get(folder);
			if (manager != null) {
				return manager;
			}
			
			manager = new IndexManager(folder);

			managers.put(folder, manager);
			
			return manager;
		}
	}

	/**
	 * 关闭索引管理器，从缓存中删除实例。
	 */
	public void close() {
		// Only the cache entry is removed; no handle is closed, and a later getInstance for this
		// folder builds a new manager.
		managers.remove(folder);
	}

	/**
	 * 获取索引文件所在目录的绝对路径。
	 * 
	 * @return String
	 */
	public String getIndexPath() {
		return indexPath;
	}

	/**
	 * 将数据加入到索引中
	 * 
	 * @param doc
	 * @throws IOException
	 */
	public synchronized void insert(Document doc) throws IOException {
		IndexWriter indexWriter = null;
		try {
			indexWriter = openIndexWriter();
			indexWriter.addDocument(doc);
		} finally {
			closeIndexWriter(indexWriter);
		}
	}

	/**
	 * 将数据加入到索引
	 * 
	 * @param list
	 * @throws IOException
	 */
	public synchronized void insert(List<Document> list) throws IOException {
		RAMDirectory ramDir = null;
		IndexWriter ramWriter = null;
		IndexWriter indexWriter = null;
		try {
			// 生成内存目录
			ramDir = new RAMDirectory();
			// Documents go first into an in-memory index, so the disk index takes a single
			// addIndexes call instead of one addDocument per item.
			ramWriter = new IndexWriter(ramDir, analyzer, true);

			// 将文档列表加入到内存索引中
			for (int i = 0; i < StringUtil.size(list); i++) {
				Document doc = list.get(i);
				ramWriter.addDocument(doc);
			}

			// The RAM writer is closed first, so its documents are in ramDir before the merge.
			ramWriter.close();
			ramWriter = null;

			indexWriter = openIndexWriter();

			// 一次性地将所有的数据合并到硬盘索引
			indexWriter.addIndexes(new Directory[] { ramDir });

		} finally {
			// Non-null only when adding to the in-memory index threw before the normal close.
			if (ramWriter != null) {
				ramWriter.close();
			}

			closeIndexWriter(indexWriter);

			if (ramDir != null) {
				ramDir.close();
			}
		}
	}

	/**
	 * 从索引中删除指定的数据
	 * 
	 * @param term
	 */
	public synchronized void delete(Term term) throws IOException {
		IndexReader indexReader = null;
		try {
			indexReader = openIndexReader();

			// Deletion goes through an IndexReader, which is closed in finally even when a
			// deletion throws.
			indexReader.deleteDocuments(term);
		} finally {
			closeIndexReader(indexReader);
		}
	}

	/**
	 * 从索引中删除指定的数据
	 * 
	 * @param list
	 * @throws IOException
	 */
	public synchronized void delete(List<Term> list) throws IOException {
		IndexReader indexReader = null;

		try {
			indexReader = openIndexReader();
			for (int i = 0; i < StringUtil.size(list); i++) {
				Term term = list.get(i);
				indexReader.deleteDocuments(term);
			}
		} finally {
			closeIndexReader(indexReader);
		}
	}

	/**
	 * 优化索引：将索引削减成尽可能小的尺寸。
	 */
	public synchronized void optimize() throws IOException {
		IndexWriter indexWriter = null;
		try {
			indexWriter = openIndexWriter();
			indexWriter.optimize();
		} finally {
			closeIndexWriter(indexWriter);
		}
	}

	/**
	 * 将其它索引合并到当前索引。
	 * 
	 * @param im
	 * @throws IOException
	 */
	public void merge(IndexManager im) throws IOException {
		this.merge(im.getIndexPath());
	}

	/**
	 * 将其它索引合并到当前索引。
	 * 
	 * @param path
	 * @throws IOException
	 */
	public synchronized void merge(String path) throws IOException {
		IndexWriter indexWriter = null;
		try {
			indexWriter = openIndexWriter();
			// false tells Lucene not to create the source directory, so the path must already hold
			// an index.
			FSDirectory dir = FSDirectory.getDirectory(path, false);
			indexWriter.addIndexes(new Directory[] { dir });
		} finally {
			closeIndexWriter(indexWriter);
		}
	}
	
	/**
	 * 重建索引
	 * @throws IOException
	 */
	public synchronized void rebuild() throws IOException{
		IndexWriter indexWriter = null;
		try {
			// create=true replaces whatever is in indexPath with an empty index, and the writer is
			// closed at once, so every document is gone.
			indexWriter = new IndexWriter(indexPath, analyzer, true);
		} finally {
			closeIndexWriter(indexWriter);
		}
	}

	/**
	 * 打开索引写入器，索引合并因子使用配置值（默认10）
	 * 
	 * @return IndexWriter
	 */
	public IndexWriter openIndexWriter() throws IOException {
		// A writer opened this way should be handed back to closeIndexWriter so that it leaves the
		// writers set.
		return openIndexWriter(factor);
	}
	
	/**
	 * 异常操作，删除锁文件；本管理器还有打开的写入器时，锁文件属于它们，不删除。
	 */
	private void deleteLockFile(IOException e){
		// An open writer of this manager means the lock may be its own, and removing it would let
		// a second writer in.
		if (!writers.isEmpty()) {
			return;
		}
		String message = e.getMessage();
		// The path is whatever follows Lock@ in the message: for a message ending in
		// SimpleFSLock@/data/index/news/write.lock, the substring from index+5 is
		// /data/index/news/write.lock.
		int index = message == null ? -1 : message.indexOf("Lock@");
		// 异常信息中没有锁文件路径时，不删除任何文件
		if (index < 0) {
			return;
		}
		String lockFilePath = message.substring(index + 5);
		
		File file = new File(lockFilePath);
		file.delete();
		
		log.error("删除索引锁文件成功："+lockFilePath);
	}

	/**
	 * 打开 IndexWriter 实例，并设置索引因子。
	 * 
	 * @param factor
	 *            索引合并因子
	 */
	public IndexWriter openIndexWriter(int factor) throws IOException {
		IndexWriter writer = null;

		try {
			// 生成索引写入器
			writer = new IndexWriter(indexPath, analyzer, false);

			// 设置索引合并因子，提高索引效率
			writer.setMergeFactor(factor);
			
		} catch (IOException e) {
			
			// A lock left behind is deleted, unless a writer of this manager still holds it; a
			// single retry is made, and if it fails too, its IOException is thrown.
			deleteLockFile(e);
			
			try {					
				// 再次生成索引写入器
				writer = new IndexWriter(indexPath, analyzer, false);

				// 设置索引合并因子，提高索引效率
				writer.setMergeFactor(factor);
				
			} catch(IOException e2){
				log.error("打开索引写入器失败：" + indexPath, e2);
				throw e2;
			}
		}

		// The writer is registered only after a successful open, so deleteLockFile leaves its lock
		// alone until closeIndexWriter removes it.
		writers.add(writer);
		return writer;
	}

	/**
	 * 关闭索引写入器
	 * 
	 * @param writer
	 *            索引写入器
	 */
	public void closeIndexWriter(IndexWriter writer) {
		try {
			if (writer != null) {
				// The writer is removed before close, so one whose close throws no longer blocks
				// lock deletion.
				writers.remove(writer);
				writer.close();
			}
		} catch (IOException e) {
			log.error("关闭索引写入器失败：" + indexPath, e);
		}
	}

	/**
	 * 打开 IndexReader 实例
	 * 
	 * @return IndexReader 实例
	 * @throws IOException
	 */
	public IndexReader openIndexReader() throws IOException {
		IndexReader reader = null;
		try {
			// A failure after the retry throws its IOException.
			reader = IndexReader.open(indexPath);
		} catch (IOException e) {
			
			deleteLockFile(e);
			
			try {					
				// 再次打开索引读出器
				reader = IndexReader.open(indexPath);
				
			} catch(IOException e2){
				log.error("打开索引读出器失败：" + indexPath, e2);
				throw e2;
			}
		}

		return reader;
	}

	/**
	 * 关闭索引读出器
	 * 
	 * @param reader
	 *            索引读出器
	 */
	public void closeIndexReader(IndexReader reader) {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			log.error("关闭索引读出器失败：" + indexPath, e);
		}
	}

	/**
	 * 打开 IndexSearcher 实例
	 * 
	 * @return IndexSearcher 实例
	 */
	public IndexSearcher openIndexSearcher() {
		IndexSearcher searcher = null;
		try {
			searcher = new IndexSearcher(indexPath);
		} catch (IOException e) {
			
			deleteLockFile(e);
			
			try {					
				// 再次打开索引搜索器
				searcher = new IndexSearcher(indexPath);
				
			} catch(IOException e2){
				log.error("打开索引搜索器失败：" + indexPath, e2);
			}
		}

		// null here means both attempts failed; unlike openIndexReader, the error is logged
		// instead of thrown, so callers must check for null.
		return searcher;
	}

	/**
	 * 关闭索引搜索器
	 * 
	 * @param searcher
	 *            索引搜索器
	 */
	public void closeIndexSearcher(IndexSearcher searcher) {
		try {
			if (searcher != null) {
				searcher.close();
			}
		} catch (IOException e) {
			log.error("关闭索引搜索器失败：" + indexPath, e);
		}
	}

	/**
	 * null when the static initializer could not build the configured analyzer.
	 */
	public static Analyzer getAnalyzer(){
		return analyzer;
	}
}
