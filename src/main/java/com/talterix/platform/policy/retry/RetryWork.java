package com.talterix.platform.policy.retry;

/**
 * 提供封装的重试业务的接口。
 * 
 *
 */
public interface RetryWork {

	/**
	 * 业务的具体逻辑
	 * 
	 * @throws Exception
	 */
	public void run() throws Exception ;
	
}
