/*
 * Node of a character tree in which each child is keyed by a one-character string. Each node holds
 * an end-of-word flag and a level number that callers set.
 */
package com.talterix.platform.policy.kfs;

import java.util.HashMap;
import java.util.Map;

/**
 * 非法词树节点实体
 */

public class TreeNode {
	
	private Map<String, TreeNode> children=new HashMap<String, TreeNode>(0);
	private boolean isEnd=false;
	private int level=0;
	
	protected TreeNode(){
	}
	
	/**
	 * Returns the existing child for c, or creates and stores a new one, so adding the same
	 * character twice yields the same node.
	 */
	public TreeNode addChar(char c){
		String s=String.valueOf(c);
		TreeNode node=this.children.get(s);
		if(node==null){
			node=new TreeNode();
			children.put(s, node);
		}
		return node;
	}
	
	/**
	 * Returns null when c has no child here.
	 */
	public TreeNode getChar(char c){
		String s=String.valueOf(c);
		return this.children.get(s);
	}
	
	public boolean isEnd() {
		return isEnd;
	}
	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
}
