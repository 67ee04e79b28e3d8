package com.talterix.platform.policy.lpc;

import java.util.List;

/**
 * Function：(生成阶段、处理阶段、销毁阶段)业务处理器接口定义
 */

public interface Processor<T> {

	/**
	 * 动作事件：初始化创建1...n个后续将被处理的对象，通常是业务相关的数据
	 * @return
	 */
	public List<T> create();
	
	/**
	 * 动作事件：执行定义对象的某个行为
	 * @param obj 待处理对象
	 * @return 处理后的对象：可能需要作为最后删除的参数
	 */
	public T execute(T obj);
	
	/**
	 * 动作事件：如果上层系统设计支持数据存储，存储支持批量的话，可实现批量入库处理，否则直接删除对象即可
	 * @param list
	 */
	public void delete(List<T> list);
}
