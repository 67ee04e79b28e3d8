/*
 * Writes a snapshot of the shared counter map to the counter data file as alternating key and
 * value lines. This is the same pair layout that CounterManager's static block reads back on
 * startup. Each flush runs on its own thread.
 */
package com.talterix.platform.policy.counter;

import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.util.FileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 默认实现不支持分布式、集群，如需集群、分布式，请使用第三方内部存储方式实现
 *	此类线程不定时回写本地数据到文件，防止内存记录正常丢失
 */

public class CounterFlusher implements Runnable{
	
	private ConcurrentHashMap<String,AtomicInteger> map=null;
	
	protected CounterFlusher(ConcurrentHashMap<String,AtomicInteger> map){
		this.map=map;
	}

	@Override
	public void run() {
		if(map==null){
			return;
		}
		Iterator<String> it=map.keySet().iterator();
		// Capacity is twice the map size because each entry adds two lines, key then value; for
		// example, 3 counters give 6 lines.
		List<String> list=new ArrayList<String>(map.size()*2);
		while(it.hasNext()){
			String key=it.next();
			list.add(key);
			String val=String.valueOf(map.get(key).get());
			list.add(val);
		}
		try {
			FileUtil.writeListToFile(CounterManager.DataFilePath, list);
		} catch (Exception e) {
			// A failed write is only logged: the thread ends and the counters stay in memory until
			// a later flush writes them.
			Log log=LogManager.getLog(CounterFlusher.class);
			log.error("回写化计数器失败！", e);
		}
	}
}
