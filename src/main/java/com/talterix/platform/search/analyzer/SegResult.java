/*
 * Holds a segmentation result as recognised and unrecognised string lists, printed on two labelled
 * lines.
 */
package com.talterix.platform.search.analyzer;

import java.util.List;

public class SegResult {
	
	public List<String> recognised;
	public List<String> unrecognised;
	
	public String toString(){
		return "r:" + recognised + "\r\nu:" + unrecognised;
	}
}
