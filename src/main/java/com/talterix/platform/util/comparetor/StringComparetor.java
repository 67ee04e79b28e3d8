/*
 * Orders strings by length or by descending integer value, as chosen by the Type given to the
 * constructor. A value that StringUtil.isEmpty flags on either side, an unparsable number or a
 * null type compares as 1.
 */
package com.talterix.platform.util.comparetor;

import com.talterix.platform.util.StringUtil;

import java.util.Comparator;

public class StringComparetor implements Comparator {

	public enum Type {
		Length, NumberValue
	}

	private Type type;

	private StringComparetor() {
	}

	public StringComparetor(Type type) {
		this.type = type;
	}

	public int compare(Object value1, Object value2) {
		if (StringUtil.isEmpty(value1) || StringUtil.isEmpty(value2)) {
			return 1;
		}

		String s1 = (String) value1;
		String s2 = (String) value2;
		if (type == Type.Length) {
			// Shorter strings come first: "ab" against "abcd" gives 2 - 4 = -2.
			return s1.length() - s2.length();
		} else if (type == Type.NumberValue) {
			try {
				int key1 = Integer.parseInt(s1);
				int key2 = Integer.parseInt(s2);
				// Reversed operands give descending numeric order, e.g. "10" vs "3" is negative, so
				// "10" sorts first.
				return Integer.compare(key2, key1);
			} catch (Exception e) {
				return 1;
			}
		} else {
			return 1;
		}
	}
}
