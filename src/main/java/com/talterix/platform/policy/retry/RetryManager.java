/*
 * Runs a RetryWork under a RetryPlan: execute calls run while the plan says a retry is needed,
 * then closes the plan with doFinish on success or with doError and the exception message on
 * failure.
 */
package com.talterix.platform.policy.retry;

import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;

/**
 * 重试管理器。
 * 
 *
 */
public class RetryManager {
	private static Log log = LogManager.getLog(RetryManager.class);
	
	private RetryPlan rp = null;
	private RetryWork rw = null;
	
	private RetryManager() {
	}
	
	private RetryManager(RetryPlan rp ,RetryWork rw){
		this.rp = rp;
		this.rw = rw;
	}
	
	/**
	 * 获取 RetryManager 实例
	 * 
	 * @param rp
	 * @param rw
	 * @return
	 */
	public static RetryManager getInstance(RetryPlan rp ,RetryWork rw){
		return new RetryManager(rp ,rw);
	}
	
	/**
	 * 根据重试策略，失败重试工作。
	 */
	public void execute(){
		while(rp.isNeedRetry()){
			try {
				rw.run();
				rp.doFinish();
			} catch (Exception e) {
				log.info("任务执行失败("+rp.getRetryCount()+"/"+rp.getTotalRetry()+":"+rw.getClass().toString());
				// Each failure advances the plan's count, so a run that keeps failing cannot keep
				// the loop going forever.
				rp.doError(e.getMessage());
			}
		}
	}

}
