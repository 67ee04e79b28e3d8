package com.talterix.platform.policy.lpc;

import java.util.ArrayList;
import java.util.List;

/**
 * Sample Processor that prints each stage. Its first create call returns the strings "0" to "9",
 * and every later call returns null, which ends production. execute doubles a string, so "3"
 * becomes "33". delete prints the batch size and then each item.
 */
class DemoProcessor implements Processor<String>{
	
	private boolean isFinish=false;

	@Override
	public List<String> create() {
		if(isFinish){ //模拟，只生产一次，生产过后无其他数据对于消耗队列
			return null;
		}
		System.out.println("【create】=======================");
		List<String> list=new ArrayList<String>();
		for(int i=0;i<10;i++){
			String s=String.valueOf(i);
			System.out.println("【create】"+s);
			list.add(s);
		}
		if(!isFinish){
			isFinish=true;
		}
		return list;
	}

	@Override
	public String execute(String s) {
		String b=s+s;
		System.out.println("【execute】"+b);
		return b;
	}

	@Override
	public void delete(List<String> list) {
		System.out.println("【delete】======================="+list.size());
		for(int i=0;i<list.size();i++){
			String s=list.get(i);
			System.out.println("【delete】"+s);
		}
	}
	
}
