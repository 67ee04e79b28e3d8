package com.talterix.platform.task;

import com.talterix.platform.util.DateUtil;
import com.talterix.platform.util.NumberUtil;
import com.talterix.platform.util.StringUtil;
import com.talterix.platform.util.ValidatorUtil;

import java.util.Calendar;
import java.util.Date;

public class Plan {
	
	// 是否重复执行的任务
	private boolean repeat = false;
	
	private int executeCount = 0;
	private long nextExecuteTime = 0;
	
	private String beginTimeString = null;
	private String closeTimeString = null;
	private boolean isRebuildExecuteDate = false;
	private Date beginTime = null;
	private Date closeTime = null;
	
	private int intervalYear = 0;
	private int intervalMonth = 0;
	private int intervalDay = 0;
	private int intervalHour = 0;
	private int intervalMinute = 0;
	private int intervalSecond = 0;
	private int repeatCount = 0;
	private String weekday = null;


	public Plan(){
		this(0);
	}
	
	public Plan(int delay){
		// The delay is in seconds; delay * 1000 is int arithmetic, so delays above about 2147483
		// seconds overflow before being added.
		this(DateUtil.parseDate(System.currentTimeMillis() + delay * 1000), null);
	}

	public Plan(int delay, int intervalHour, int intervalMinute, int intervalSecond){
		this(DateUtil.parseDate(System.currentTimeMillis() + delay * 1000), null, intervalHour, intervalMinute, intervalSecond);
	}
	
	public Plan(Date beginTime){
		this(beginTime, null);
	}
	
	public Plan(Date beginTime, Date closeTime){
		this(beginTime, closeTime, 0, 0, 0);
	}
	
	public Plan(Date beginTime, Date closeTime, int intervalHour, int intervalMinute, int intervalSecond){
		this(beginTime, closeTime, 0, 0, 0, intervalHour, intervalMinute, intervalSecond);
	}
	
	/**
	 * Any interval field above zero makes the plan repeating; zero or negative fields stay zero. A
	 * null begin time means now, and a null close time leaves the plan open-ended.
	 */
	public Plan(Date beginTime, Date closeTime, int intervalYear, int intervalMonth, int intervalDay, int intervalHour, int intervalMinute, int intervalSecond){
		if (intervalYear > 0){
			this.repeat = true;
			this.intervalYear = intervalYear;
		}
		if (intervalMonth > 0){
			this.repeat = true;
			this.intervalMonth = intervalMonth;
		}
		if (intervalDay > 0){
			this.repeat = true;
			this.intervalDay = intervalDay;
		}
		if (intervalHour > 0){
			this.repeat = true;
			this.intervalHour = intervalHour;
		}
		if (intervalMinute > 0){
			this.repeat = true;
			this.intervalMinute = intervalMinute;
		}
		if (intervalSecond > 0){
			this.repeat = true;
			this.intervalSecond = intervalSecond;
		}
		
		if (beginTime != null){
			this.beginTime = beginTime;
		}
		else{
			this.beginTime = DateUtil.getDate();
		}
		if (closeTime != null){
			this.closeTime = closeTime;
		}
	}
	
	/**
	 * The interval string must hold exactly six comma-separated numbers in the order year, month,
	 * day, hour, minute, second, for example "0,0,1,0,0,0" for daily; empty means a one-shot plan.
	 */
	protected Plan(String beginTime, String closeTime, String interval){
		int[] aryData = new int[6];
		if (!StringUtil.isEmpty(interval)){
			String[] aryInterval = StringUtil.split(interval, ",");
			if (StringUtil.size(aryInterval) != 6){
				throw new IllegalArgumentException("任务重复周期时间格式错误！");
			}
			aryData[0] = NumberUtil.parseInt(aryInterval[0]);
			aryData[1] = NumberUtil.parseInt(aryInterval[1]);
			aryData[2] = NumberUtil.parseInt(aryInterval[2]);
			aryData[3] = NumberUtil.parseInt(aryInterval[3]);
			aryData[4] = NumberUtil.parseInt(aryInterval[4]);
			aryData[5] = NumberUtil.parseInt(aryInterval[5]);
		}
		init(beginTime, closeTime, aryData[0], aryData[1], aryData[2], aryData[3], aryData[4], aryData[5]);
	}
	
	public Plan(String beginTime, String closeTime, int intervalHour, int intervalMinute, int intervalSecond){
		this(beginTime, closeTime, 0, 0, 0, intervalHour, intervalMinute, intervalSecond);
	}
	
	public Plan(String beginTime, String closeTime, int intervalYear, int intervalMonth, int intervalDay, int intervalHour, int intervalMinute, int intervalSecond){
		init(beginTime, closeTime, intervalYear, intervalMonth, intervalDay, intervalHour, intervalMinute, intervalSecond);
	}

	/**
	 * When the plan repeats and both times are bare times of day, only the strings are kept and
	 * the dates are built lazily for today, giving a daily window. Otherwise a bare time is pinned
	 * to today's date and a full date string must parse or the constructor throws.
	 */
	private void init(String beginTime, String closeTime, int intervalYear, int intervalMonth, int intervalDay, int intervalHour, int intervalMinute, int intervalSecond){
		if (intervalYear > 0){
			this.repeat = true;
			this.intervalYear = intervalYear;
		}
		if (intervalMonth > 0){
			this.repeat = true;
			this.intervalMonth = intervalMonth;
		}
		if (intervalDay > 0){
			this.repeat = true;
			this.intervalDay = intervalDay;
		}
		if (intervalHour > 0){
			this.repeat = true;
			this.intervalHour = intervalHour;
		}
		if (intervalMinute > 0){
			this.repeat = true;
			this.intervalMinute = intervalMinute;
		}
		if (intervalSecond > 0){
			this.repeat = true;
			this.intervalSecond = intervalSecond;
		}
		
		String date = StringUtil.formatDate(DateUtil.getDate());
		if (this.isRepeat() && ValidatorUtil.isTime(beginTime) && ValidatorUtil.isTime(closeTime)){
			// 可每天重复指点时间执行
			this.isRebuildExecuteDate = true;
			this.beginTimeString = beginTime;
			this.closeTimeString = closeTime;
		}
		else if (!StringUtil.isEmpty(beginTime)){
			if (ValidatorUtil.isTime(beginTime)){
				this.beginTime = DateUtil.parseDate(date + " " + beginTime);
			}
			else{
				this.beginTime = DateUtil.parseDate(beginTime);
				if (this.beginTime == null){
					throw new IllegalArgumentException("任务开始时间格式错误！");
				}
			}
		}
		// Skipped for the daily window so closeTime stays null and is rebuilt by getCloseTime.
		if (!StringUtil.isEmpty(closeTime) && !this.isRebuildExecuteDate){
			if (ValidatorUtil.isTime(closeTime)){
				this.closeTime = DateUtil.parseDate(date + " " + closeTime);
			}
			else{
				this.closeTime = DateUtil.parseDate(closeTime);
				if (this.closeTime == null){
					throw new IllegalArgumentException("任务结束时间格式错误！");
				}
			}
		}
	}

	/**
	 * A one-shot plan is valid only before its first run and while its begin time is not past. A
	 * repeating plan is valid until repeatCount runs have been made when repeatCount is positive,
	 * and, outside the daily window, while neither now nor its next run is past its close time.
	 */
	protected boolean isValid(){
		if (!this.isRepeat()){
			if (this.executeCount == 0){
				Date beginTime = this.getBeginTime();
				if (beginTime == null){
					return true;
				}
				else if (beginTime.getTime() - System.currentTimeMillis() >= 0){
					return true;
				}
				else{
					return false;
				}
			}
			else{
				return false;
			}
		}
		else{
			if (this.repeatCount > 0 && this.executeCount >= this.repeatCount){
				return false;
			}
			if (!this.isRebuildExecuteDate){
				Date closeTime = this.getCloseTime();
				if (closeTime == null || Math.max(System.currentTimeMillis(), this.nextExecuteTime) - closeTime.getTime() <= 0){
					return true;
				}
				else{
					return false;
				}
			}
			else{
				return true;
			}
		}
	}

	/**
	 * The first call sets nextExecuteTime; every call then compares it with the close time, the
	 * weekday filter, repeatCount and the clock. A run on a day that weekday does not list is
	 * moved to the first run on a listed day.
	 */
	protected boolean shouldExecute(){
		Date closeTime = this.getCloseTime();
		
		if (this.nextExecuteTime == 0){
			
			Date beginTime = this.getBeginTime();
			if (!this.isRepeat()){
				if (beginTime == null){
					nextExecuteTime = System.currentTimeMillis();
				}
				else{
					nextExecuteTime = beginTime.getTime();
				}
			}
			else{
				if (closeTime == null || System.currentTimeMillis() - closeTime.getTime() <= 0){
					if (beginTime == null){
						nextExecuteTime = System.currentTimeMillis();
					}
					else{
						long begin = beginTime.getTime();
						long diff = System.currentTimeMillis() - begin;
						if (diff <= 0){
							this.nextExecuteTime = begin;
						}
						else{
							// Skips the whole intervals already elapsed since begin. Example: begin
							// 10:00, every 1h30m, now 12:10 gives diff 2h10m, one interval, so
							// the first candidate is 11:30, then the loop moves it to 13:00.
							// Intervals with years or months are left to the loop.
							long t = ((this.intervalDay * 24L + this.intervalHour) * 60 + this.intervalMinute) * 60000L
									+ this.intervalSecond * 1000L;
							int count = 0;
							if (t > 0 && this.intervalYear == 0 && this.intervalMonth == 0){
								count = (int)(diff / t);
							}
							
							Calendar c = Calendar.getInstance();
							c.setTimeInMillis(begin);
							c.add(Calendar.DAY_OF_YEAR, this.intervalDay * count);
							c.add(Calendar.HOUR_OF_DAY, this.intervalHour * count);
							c.add(Calendar.MINUTE, this.intervalMinute * count);
							c.add(Calendar.SECOND, this.intervalSecond * count);
							this.nextExecuteTime = c.getTimeInMillis();
							// Catches up to the first run not in the past, adding year and month
							// steps that the division above ignores.
							while (this.nextExecuteTime < System.currentTimeMillis()){
								c.add(Calendar.YEAR, this.intervalYear);
								c.add(Calendar.MONTH, this.intervalMonth);
								c.add(Calendar.DAY_OF_YEAR, this.intervalDay);
								c.add(Calendar.HOUR_OF_DAY, this.intervalHour);
								c.add(Calendar.MINUTE, this.intervalMinute);
								c.add(Calendar.SECOND, this.intervalSecond);
								this.nextExecuteTime = c.getTimeInMillis();
							}
						}
					}
				}
				else{
					// Past today's window: move the window to tomorrow and wait for its begin.
					if (this.isRebuildExecuteDate){
						this.nextExecuteTime = System.currentTimeMillis();
						this.moveWindow();
					}
					else{
						this.nextExecuteTime = closeTime.getTime();
					}
				}
			}
		}
		
		// A catch-up past today's close starts at tomorrow's begin.
		this.moveWindow();
		if (this.isRepeat()){
			// Moves on by whole intervals to the first run on a listed day, at most a week ahead,
			// so the task manager waits for it instead of asking again at once.
			long limit = this.nextExecuteTime + 8 * 24 * 60 * 60 * 1000L;
			while (!this.isWeekday() && this.nextExecuteTime < limit){
				this.next();
			}
		}

		closeTime = this.getCloseTime();
		if (closeTime != null && this.nextExecuteTime - closeTime.getTime() > 0){
			return false;
		}

		if (this.isRepeat()){
			if (!this.isWeekday()){
				return false;
			}
			if (this.repeatCount > 0 && this.executeCount == this.repeatCount){
				return false;
			}
			else if (System.currentTimeMillis() - nextExecuteTime >= 0){
				return true;
			}
			else{
				return false;
			}
		}
		else{
			if (System.currentTimeMillis() - nextExecuteTime >= 0){
				return true;
			}
			else{
				return false;
			}
		}
	}
	
	/**
	 * Must run after each execution: it counts the run and advances from the scheduled time, not
	 * from now, so delays do not drift. For the daily window, once the next time passes the close
	 * time both begin and close move forward one day and the next run restarts at the new begin.
	 */
	protected void reschedule(){
		this.executeCount++;
		this.next();
	}

	/**
	 * Whether the next run falls on a day that weekday lists; weekday is matched as a substring of
	 * the day number from DateUtil.getDayOfWeek, for example "135". No weekday lists every day.
	 */
	private boolean isWeekday(){
		if (StringUtil.isEmpty(this.weekday)){
			return true;
		}
		int day = DateUtil.getDayOfWeek(DateUtil.parseDate(nextExecuteTime));
		return this.weekday.indexOf(String.valueOf(day)) > -1;
	}

	/**
	 * Advances the next run by one interval, moving the daily window as reschedule describes.
	 */
	private void next(){
		if (this.isRepeat()){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(nextExecuteTime);
			c.add(Calendar.YEAR, this.intervalYear);
			c.add(Calendar.MONTH, this.intervalMonth);
			c.add(Calendar.DAY_OF_YEAR, this.intervalDay);
			c.add(Calendar.HOUR_OF_DAY, this.intervalHour);
			c.add(Calendar.MINUTE, this.intervalMinute);
			c.add(Calendar.SECOND, this.intervalSecond);
			this.nextExecuteTime = c.getTimeInMillis();
			this.moveWindow();
		}
	}

	/**
	 * For the daily window, once the next time passes the close time both begin and close move
	 * forward one day and the next run restarts at the new begin.
	 */
	private void moveWindow(){
		if (this.isRebuildExecuteDate){
			Date closeTime = this.getCloseTime();
			if (this.nextExecuteTime - closeTime.getTime() > 0){
				Calendar c = Calendar.getInstance();
				c.setTime(this.getBeginTime());
				c.add(Calendar.DAY_OF_YEAR, 1);
				this.beginTime = c.getTime();
				this.nextExecuteTime = c.getTimeInMillis();
				
				c.setTime(closeTime);
				c.add(Calendar.DAY_OF_YEAR, 1);
				this.closeTime = c.getTime();
			}
		}
	}
	
	protected boolean isRepeat(){
		return this.repeat;
	}
	
	/**
	 * For a one-shot plan this is always the begin time, or now when it has none.
	 */
	public long getNextExecuteTime(){
		if (this.repeat){
			return this.nextExecuteTime;
		}
		else{
			return this.beginTime == null ? System.currentTimeMillis() : this.beginTime.getTime();
		}
	}
	
	public int getExecuteCount(){
		return executeCount;
	}

	/**
	 * For the daily window the begin date is built from today on first use and then kept, so
	 * reschedule can move it day by day.
	 */
	public Date getBeginTime() {
		if (this.isRebuildExecuteDate){
			if (beginTime == null){
				String date = StringUtil.formatDate(DateUtil.getDate());
				this.beginTime = DateUtil.parseDate(date + " " + this.beginTimeString);
			}
			return beginTime;
		}
		else{
			return beginTime;
		}
	}

	public Date getCloseTime() {
		if (this.isRebuildExecuteDate){
			if (closeTime == null){
				String date = StringUtil.formatDate(DateUtil.getDate());
				this.closeTime = DateUtil.parseDate(date + " " + this.closeTimeString);
			}
			return closeTime;
		}
		else{
			return closeTime;
		}
	}
	
	public int getIntervalYear() {
		return intervalYear;
	}
	public int getIntervalMonth() {
		return intervalMonth;
	}
	public int getIntervalDay() {
		return intervalDay;
	}
	public int getIntervalHour() {
		return intervalHour;
	}

	public int getIntervalMinute() {
		return intervalMinute;
	}

	public int getIntervalSecond() {
		return intervalSecond;
	}
	
	public Plan setRepeatCount(int count){
		this.repeatCount = Math.max(0, count);
		return this;
	}
	
	public int getRepeatCount(){
		return this.repeatCount;
	}
	
	public Plan setWeekday(String weekday){
		if (!StringUtil.isEmpty(weekday)){
			this.weekday = weekday;
		}
		return this;
	}
	
	public String getWeekday(){
		return this.weekday;
	}
}
