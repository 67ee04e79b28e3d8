package com.talterix.platform.policy.lpc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 1、使用指导：
 * 	需要定义业务数据处理器，继承Processor接口
 *   -- create() 定义新的数据生产规则
 *   -- execute() 定义数据加工规则
 *   -- delete() 定义数据销毁规则
 * 
 * 2、配置参数指定：
 *  -- LpcManager.getInstance(Processor, queueLength, threadCount).execute()
 *   + Processor	指定具体的业务处理器
 *   + queueLength	配置队列长度，该队列长度设置需要大于业务数据创建时一批新生成的数据大小。
 *   + threadCount	配置业务处理线程数，即消耗队列上待处理数据的线程数。
 *   
 * 3、注意：
 * 	关于业务数据的创建
 * 	-- create() 创建一批数据后系统会自动进入业务数据的处理流程。
 * 	   当一批业务数据全部放入队列后，系统会再次调用create()以期创建新一批业务数据，若create()返回null或空列表，则进入下一阶段
 *  
 */

public class LpcManager {

	/**
	 * One class plays two roles chosen by type: the creator fills the wait queue, the deleter
	 * drains the done queue in batches.
	 */
	private static class TaskManager<T> extends Thread{
		enum Type{
			CreateIfEmptyWhenGet,DeleteIfFullWhenPut
		}
		private Type type;
		private LinkedBlockingQueue<T> queue;
		private int queueLength;
		@SuppressWarnings("rawtypes")
		private Processor processor;
		private volatile boolean shutdown=false;
		
		@SuppressWarnings("rawtypes")
		public TaskManager(Type type,LinkedBlockingQueue<T> queue,int queueLength,Processor processor){
			this.type=type;
			this.queue=queue;
			this.queueLength=queueLength;
			this.processor=processor;
		}
		
		/**
		 * Only the deleter can be told to stop; the creator sets its own flag once its queue is
		 * empty.
		 */
		public void shutdown(){
			if(type==Type.DeleteIfFullWhenPut){
				this.shutdown=true;
			}
		}
		
		public boolean isShutdown(){
			return this.shutdown;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			try {
				if(type==Type.CreateIfEmptyWhenGet){
					List<T> list=processor.create();
					// create() is called again after each full batch is queued; a null or empty
					// list ends production. put blocks while the queue is full.
					while(list!=null && list.size()>0){
						for(int i=0;i<list.size();i++){
							queue.put(list.get(i));
						}
						list=processor.create();
					}
					// Polls once a second until workers have taken every item, then shuts down,
					// which ends each worker's loop.
					while(queue.size()>0){
						Thread.sleep(1000L);  //等待队列清零
					}
					this.shutdown=true;
					return ;
				}
				if(type==Type.DeleteIfFullWhenPut){
					// Each full batch of queueLength items goes to delete; once shut down and
					// drained, the last smaller batch goes too and the thread ends.
					List<T> list=new ArrayList<T>(queueLength);
					boolean finished=false;
					while(!finished){
						// The flag is read before polling: after shutdown no worker puts any
						// more, so an empty poll then means the queue is done.
						finished=this.shutdown;
						T t=queue.poll(100L, TimeUnit.MILLISECONDS);
						if(t!=null){
							list.add(t); //从队列中获取数据
							finished=false;
						}
						if(list.size()>=queueLength || (finished && list.size()>0)){
							processor.delete(list); //交给删除接口执行处理
							list=new ArrayList<T>(queueLength);
						}
					}
					return ;
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	private Processor processor=null;
	private int threadCount=0;
	@SuppressWarnings("rawtypes")
	private LinkedBlockingQueue wait=null;
	@SuppressWarnings("rawtypes")
	private LinkedBlockingQueue done=null;
	private int queueLength=0;
	@SuppressWarnings("rawtypes")
	private TaskManager creator=null;
	@SuppressWarnings("rawtypes")
	private TaskManager deleter=null;
	private boolean execute=false;
	
	private LpcManager(){
		
	}
	
	@SuppressWarnings("rawtypes")
	private LpcManager(Processor processor, int queueLength, int threadCount){
		this.processor=processor;
		this.queueLength=queueLength;
		this.threadCount=threadCount;
		// Both queues share the same capacity, so a full done queue blocks workers until the
		// deleter takes a batch.
		wait=new LinkedBlockingQueue(queueLength);
		done=new LinkedBlockingQueue(queueLength);
	}
	
	public static LpcManager getInstance(Processor processor, int queueLength, int threadCount){
		return new LpcManager(processor,queueLength,threadCount);
	}
	
	public void execute(){
		if(execute) return;
		this.execute=true;
		this.creator=new TaskManager(TaskManager.Type.CreateIfEmptyWhenGet,wait,queueLength,processor);
		this.creator.start();
		this.deleter=new TaskManager(TaskManager.Type.DeleteIfFullWhenPut,done,queueLength,processor);
		this.deleter.start();
		ExecutorService exec=Executors.newFixedThreadPool(threadCount);
		// One worker per thread, each taking items until production has ended and the wait queue
		// is empty.
		for(int i=0;i<threadCount;i++){
			exec.submit(new TaskWorker(wait,done,processor,creator));
		}
		exec.shutdown();
		try {
			// Once every worker has ended, the deleter hands on the last items and ends too.
			exec.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
			this.deleter.shutdown();
			this.deleter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		this.execute=false;
	}
	
	public boolean isExecute(){
		return this.execute;
	}
	
	public int getWaitQueueSize(){
		return wait.size();
	}
	
	public int getDoneQueueSize(){
		return done.size();
	}
	
	@SuppressWarnings("rawtypes")
	private static class TaskWorker<T> implements Runnable{
		
		private LinkedBlockingQueue<T> wait;
		private LinkedBlockingQueue<T> done;
		private Processor<T> processor;
		private TaskManager creator;
		
		@SuppressWarnings("unchecked")
		public TaskWorker(LinkedBlockingQueue<T> wait,LinkedBlockingQueue<T> done,Processor processor,TaskManager creator){
			this.wait=wait;
			this.done=done;
			this.processor=processor;
			this.creator=creator;
		}

		@Override
		public void run() {
			try {
				// The creator shuts down only after the wait queue is empty and nothing more is
				// created, so the worker ends then.
				while(!creator.isShutdown() || wait.size()>0){
					T t=wait.poll(100L, TimeUnit.MILLISECONDS); //从等候队列中取出数据
					if(t==null){
						continue;
					}
					t=processor.execute(t);
					done.put(t); //将处理后的数据放入到处理完成队列
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		
	}

	public static void main(String[] args) {
		DemoProcessor p=new DemoProcessor();
		LpcManager m=getInstance(p, 5, 1);
		m.execute();
	}
}
