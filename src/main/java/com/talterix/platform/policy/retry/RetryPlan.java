/*
 * Counts the attempts of a retry loop. totalRetry is fixed when the plan is created. Each doError
 * counts a failure, sleeps through SystemUtil.sleep between minSleep and maxSleep, and keeps the
 * latest failure text. doFinish jumps the count to the total, which stops the loop. isNeedRetry
 * drives the caller's loop, and when the count equals the total and a notify address was set, it
 * mails the kept text. Plans come only from the getInstance factories, and setNotifyMail has to be
 * called before the loop for any mail to be sent.
 */
package com.talterix.platform.policy.retry;

import com.talterix.platform.net.mail.Mail;
import com.talterix.platform.net.mail.MailManager;
import com.talterix.platform.util.StringUtil;
import com.talterix.platform.util.SystemUtil;
import com.talterix.platform.util.ValidatorRule;

/**
 * 重试策略类
 * 
 * 1、设置重试次数
 * 2、设置每次重试的休眠时间，随机时为2个重试时间，固定时为1个重试时间
 * 3、设置重试信息
 * 
 *
 */
public class RetryPlan {
	private int retryCount = 0;
	private int totalRetry = 0;
	
	private int minSleep = 0;
	private int maxSleep = 0;
	
	private String address = null;
	private String subject = null;
	private String content = null;
	private boolean isHtml = false;
	
	private RetryPlan(){
		
	}
	
	private RetryPlan(int totalRetry ,int minSleep ,int maxSleep){
		// Creation rejects a total below 1 and any negative sleep bound, so every plan allows at
		// least one attempt.
		if(totalRetry < 1){
			throw new IllegalArgumentException("重试次数不能小于 1 次！");
		}
		
		if(minSleep < 0 || maxSleep < 0){
			throw new IllegalArgumentException("休眠时间不能为负数！");
		}
		
		this.totalRetry = totalRetry;
		this.minSleep = minSleep;
		this.maxSleep = maxSleep;
	}
	
	/**
	 * 获取 RetryPlan 实例
	 * 
	 * @param totalRetry
	 * @return
	 */
	public static RetryPlan getInstance(int totalRetry){
		return RetryPlan.getInstance(totalRetry ,0);
	}
	
	/**
	 * 获取 RetryPlan 实例
	 * 
	 * @param totalRetry
	 * @param maxSleep
	 * @return
	 */
	public static RetryPlan getInstance(int totalRetry ,int maxSleep){
		// This form sets minSleep to 0, and getInstance(totalRetry) also passes 0 for maxSleep, so
		// that plan never sleeps because the sleep test needs maxSleep above minSleep.
		return RetryPlan.getInstance(totalRetry ,0 ,maxSleep);
	}
	
	/**
	 * 获取 RetryPlan 实例
	 * 
	 * @param totalRetry
	 * @param minSleep
	 * @param maxSleep
	 * @return
	 */
	public static RetryPlan getInstance(int totalRetry ,int minSleep ,int maxSleep){
		return new RetryPlan(totalRetry ,minSleep ,maxSleep);
	}
	
	/**
	 * 完成操作，重试计数设置成与统计重试计数一致。
	 * 
	 * @return RetryPlan
	 */
	public RetryPlan doFinish(){
		// Success ends in the same state as running out of retries, so a plan with an address also
		// mails on the next isNeedRetry after a success.
		retryCount = totalRetry;
		return this;
	}
	
	/**
	 * 操作失败时，增加重试计数，并休眠。
	 * 
	 * @return RetryPlan
	 */
	public RetryPlan doError(){
		return this.doError("");
	}
	
	/**
	 * 操作失败时，增加重试计数和提示消息，并休眠。
	 * 
	 * @return RetryPlan
	 */
	public RetryPlan doError(String message){
		// 计算休眠时间
		retryCount++;
		// Sleeping happens only when maxSleep exceeds minSleep; equal bounds such as 500 and 500
		// skip it.
		if(maxSleep > minSleep && minSleep >= 0){
			SystemUtil.sleep(minSleep, maxSleep);
		}
		
		if(!StringUtil.isEmpty(message)){
			content = message;
		}
		
		return this;
	}
	
	/**
	 * 操作失败时，出力异常信息。设置提示消息，并休眠。
	 * 
	 * @return RetryPlan
	 */
	public RetryPlan doError(Exception e){
		String stack = StringUtil.getStackTrace(e);
		this.doError(stack);
		return this;
	}

	/**
	 * 判断是否需要进行重试
	 * 
	 * @return boolean
	 */
	public boolean isNeedRetry(){
		// Example with totalRetry 3 and three failures: the count goes 1, 2, 3, and the check at 3
		// mails the last message and returns false.
		if(retryCount == totalRetry && !StringUtil.isEmpty(address)){
			Mail mail = Mail.getMail(address ,subject ,content ,isHtml);
			MailManager.send(mail);
		}
		
		if(totalRetry > retryCount){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 设置提示邮件信息。
	 * 
	 * @param address
	 * @param subject
	 * 
	 * @return RetryPlan
	 */
	public RetryPlan setNotifyMail(String address ,String subject){
		return this.setNotifyMail(address ,subject ,null ,false);
	}
	
	/**
	 * 设置提示邮件信息
	 * 
	 * @param address
	 * @param subject
	 * @param content
	 * @param isHtml
	 * 
	 * @return RetryPlan
	 */
	public RetryPlan setNotifyMail(String address ,String subject ,String content ,boolean isHtml){
		if(!ValidatorRule.Email.match(address)){
			throw new IllegalArgumentException("接收人邮件地址格式错误！");
		}
		this.address = address;
		this.subject = subject;
		this.content = content;
		this.isHtml = isHtml;
		return this;
	}

	// ==================== GET METHOD ==================
	protected int getRetryCount() {
		return retryCount;
	}

	protected int getTotalRetry() {
		return totalRetry;
	}
	// ==================================================
}
