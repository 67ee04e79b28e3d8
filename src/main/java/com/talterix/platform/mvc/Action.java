package com.talterix.platform.mvc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 请求处理动作，由实体代码生成器为每个实体操作生成实现类
 */
public interface Action {

	/**
	 * 处理请求
	 * 
	 * @return 处理结果：页面、脚本或错误信息
	 */
	public ActionResult execute(HttpServletRequest request, HttpServletResponse response);
}
