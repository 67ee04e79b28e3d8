/*
 * One node of the character tree used by CcsManager. Children are keyed by one-character strings
 * and created on demand by addChild; a node with no child map counts as a leaf, which is where a
 * stored word ends.
 */
package com.talterix.platform.policy.ccs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CcsNode {

	/**
	 * Stays null until the first addChild, so getChild and isChildExist must be called only on
	 * nodes that are not leaves.
	 */
	public Map<String, CcsNode> children = null;
	/**
	 * True unless CcsManager marks it otherwise; tells the scanner whether this node's character
	 * can also start a word.
	 */
	private boolean existInLevelOne = true;
	
	protected CcsNode() {}
	
	protected CcsNode addChild(char c) {
		if (children == null) {
			children = new HashMap<String, CcsNode>(0);
		}
		
		String s = String.valueOf(c);
		CcsNode child = children.get(s);
		if (child == null) {
			child = new CcsNode();
			children.put(s, child);
		}
		return child;
	}
	
	protected CcsNode getChild(char c) {
		String s = String.valueOf(c);
		return children.get(s);
	}
	
	protected CcsNode getChild(String s) {
		return children.get(s);
	}
	
	protected Iterator<String> getAllChildKey() {
		if (isLeafNode()) {
			return null;
		} else {
			return children.keySet().iterator();
		}
	}
	
	protected boolean isChildExist(char c) {
		String s = String.valueOf(c);
		return children.get(s) != null;
	}
	
	protected boolean isChildExist(String s) {
		return children.get(s) != null;
	}
	
	protected CcsNode setExistInLevelOne(boolean exist) {
		this.existInLevelOne = exist;
		return this;
	}
	
	protected boolean isExistInLevelOne() {
		return existInLevelOne;
	}
	
	protected boolean isLeafNode() {
		return children == null;
	}

}
