/*
 * Pairs a named Work with its Plan and passes every scheduling query to that plan, so TaskManager
 * sees validity, due time and rescheduling only through the task.
 */
package com.talterix.platform.task;

public class Task {

	private String name = null;
	private String description = null;
	
	private Work work = null;
	private Plan plan = null;
	
	public Task(String name, Work work){
		this(name, work, new Plan());
	}
	
	public Task(String name, Work work, Plan plan){
		this.name = name;
		this.work = work;
		// A null plan falls back to a one-shot plan due now, so the delegating methods below never
		// need a null check.
		if (plan == null){
			this.plan = new Plan();
		}
		else{
			this.plan = plan;
		}
	}

	public String getName(){
		return this.name;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
	public String getDescription(){
		return this.description;
	}

	protected boolean isValid(){
		return this.plan.isValid();
	}
	protected boolean isRepeat(){
		return this.plan.isRepeat();
	}
	protected boolean shouldExecute(){
		return this.plan.shouldExecute();
	}
	protected long getNextExecuteTime(){
		return this.plan.getNextExecuteTime();
	}
	protected void reschedule(){
		this.plan.reschedule();
	}
	
	protected Work getWork(){
		return this.work;
	}
}
