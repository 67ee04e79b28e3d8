package com.talterix.platform.policy.counter;

import com.talterix.platform.Platform;
import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.NumberUtil;
import com.talterix.platform.util.StringUtil;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 1、全局计数器
 * 2、默认实现不支持分布式、集群，如需集群、分布式，请使用第三方内部存储方式实现
 * 3、当前不支持单机配置文件配置“初始内存”，系统在计数器定义不存在时，返回0。
 * 4、刷新磁盘次数可通过环境变量从外部设置：platform.system.counter.flushStep=50(次)
 */

public class CounterManager {

	/**
	 * Platform.getHome() is concatenated directly, so it must already end with a path separator.
	 */
	protected final static String DataFilePath=Platform.getHome()+"counter.txt";
	private static ConcurrentHashMap<String,AtomicInteger> map=new ConcurrentHashMap<String,AtomicInteger>();
	/**
	 * A flush step of zero makes the modulo in increase throw ArithmeticException on every call.
	 */
	private static final int FlushStep=NumberUtil.parseInt(Platform.getProperty("platform.system.counter.flushStep", "50"));
	private static AtomicInteger flushCounter=new AtomicInteger(0);
	
	private CounterManager(){
	}
	
	static{
		if(FileUtil.isExist(DataFilePath)){ //尝试文件恢复内存数据
			try {
				List<String> list=FileUtil.readFileToList(DataFilePath);
				// Lines are consumed two at a time; an odd line count makes list.get(i+1) throw,
				// and the catch leaves the counters loaded so far in place.
				for(int i=0;i<StringUtil.size(list);i+=2){
					String key=list.get(i);
					int val=NumberUtil.parseInt(list.get(i+1));
					map.put(key, new AtomicInteger(val));
				}
			} catch (Exception e) {
				Log log=LogManager.getLog(CounterManager.class);
				log.error("初始化计数器失败！", e);
			}
		}
	}
	
	/**
	 * 创建计数器action为：默认初始值
	 * @param action
	 * @return	如果已存在，返回当前值，否则返回初始值
	 */
	public static final int create(String action){
		return create(action,0);
	}
	/**
	 * 创建计数器action为：base
	 * @param action
	 * @param base 如果已存在，则不对base操作
	 * @return	如果已存在，返回当前值，否则返回base
	 */
	public static final int create(String action,int base){
		// The check and the put are separate steps, so two threads creating the same new action
		// can both put, and the later base wins.
		if(map.containsKey(action)){
			return map.get(action).get();
		}
		map.put(action, new AtomicInteger(base));
		return base;
	}
	
	/**
	 * 删除计数器
	 * @param action
	 * @return	删除之前的计数器值，不存在时返回0
	 */
	public static final int remove(String action){
		if(!map.containsKey(action)){
			return 0;
		}
		AtomicInteger ai=map.get(action);
		// Between the lookup and the removal another thread may replace the counter; the value
		// returned is from the instance looked up.
		map.remove(action);
		return ai.get();
	}
	
	/**
	 * 重新设置动作计数器
	 * @param action
	 * @param base
	 * @return 返回设置后的值
	 */
	public static final int set(String action, int base){
		// Replaces the counter object outright, so concurrent increments on the old instance are
		// lost.
		map.put(action, new AtomicInteger(base));
		return base;
	}
	
	/**
	 * 获取某计数器的值，如果计数器不存在，则返回0
	 * @param action
	 * @return 
	 */
	public static final int get(String action){
		return get(action,0);
	}
	
	/**
	 * 获取某计数器的值，如果计数器不存在，则返回默认值：defaultValue
	 * @param action
	 * @return 
	 */
	public static final int get(String action,int defaultValue){
		if(!map.containsKey(action)){
			return defaultValue;
		}
		return map.get(action).get();
	}
	
	/**
	 * 新增【1】
	 * 系统会定时进行磁盘刷写，默认隔50次操作刷写一次。（FlushStep：-Dplatform.system.counter.flushStep=50）
	 * @param action
	 * @return	返回的是计数器新值
	 */
	public static final int increase(String action){
		return increase(action,1);
	}

	/**
	 * 新增【step】
	 * 系统会定时进行磁盘刷写，默认隔50次操作刷写一次。（FlushStep：-Dplatform.system.counter.flushStep=50）
	 * @param action
	 * @param step
	 * @return	返回的是计数器新值:如果action为不存在，则统一作为新增处理
	 */
	public static final int increase(String action,int step){
		// Every increase and decrease counts toward the flush, including calls that create a new
		// counter. With a step of 50, calls 50, 100 and so on each start a new flusher thread.
		int i=flushCounter.incrementAndGet();
		if(i%FlushStep==0){//是满足刷写次数
			// Resetting to zero after the modulo hit keeps the counter small; increments from
			// other threads between the two steps can be dropped from the count.
			flushCounter.set(0); //重置计数器
			new Thread(new CounterFlusher(map)).start();
		}
		// Creating on first use is atomic, so concurrent first increases of one action all count.
		if(map.putIfAbsent(action, new AtomicInteger(step))==null){ //先创建，默认值为：step
			return step;
		}
		return map.get(action).addAndGet(step);
	}
	
	/**
	 * 减小【1】
	 * 系统会定时进行磁盘刷写，默认隔50次操作刷写一次。（FlushStep：-Dplatform.system.counter.flushStep=50）
	 * @param action
	 * @return	返回的是计数器新值
	 */
	public final static int decrease(String action){
		return increase(action,-1);
	}

	/**
	 * 减小【step】
	 * 系统会定时进行磁盘刷写，默认隔50次操作刷写一次。（FlushStep：-Dplatform.system.counter.flushStep=50）
	 * @param action
	 * @param step
	 * @return	返回的是计数器新值:如果action为不存在，则统一作为新开始处理
	 */
	public final static int decrease(String action,int step){
		// A negative step turns into an increase, so decrease(a, -3) adds 3.
		return increase(action,-step);
	}
	
	public static void main(String[] args) {
		CounterManager.set("ccc", 1);
		for(int i=0;i<60;i++){
			System.out.println(CounterManager.increase(i+"ccc",1));
		}
		CounterManager.increase("ccc",1);
		System.out.println(CounterManager.get("ccc"));
	}
}
