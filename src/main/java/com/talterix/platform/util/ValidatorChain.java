/*
 * Applies a fixed array of ValidatorRule objects to a string: match needs every rule to accept and
 * stops at the first rejection, while replace feeds each rule's output into the next, so rule
 * order decides the final text.
 */
package com.talterix.platform.util;

public class ValidatorChain {
    private ValidatorRule[] rules;

    @SuppressWarnings("unused")
    private ValidatorChain() {
    }

    public ValidatorChain(ValidatorRule... rules) {
	this.rules = rules;
    }

    public boolean match(String input) {
	if (StringUtil.isEmpty(input)) {
	    return false;
	}
	int len = rules.length;
	// An empty chain accepts any non-empty input.
	if (len == 0) {
	    return true;
	}
	boolean flag = true;
	for (int i = 0; i < len; i++) {
	    if (!rules[i].match(input)) {
		flag = false;
		break;
	    }
	}
	return flag;
    }

    public String replace(String input, String theReplace) {
	if (StringUtil.isEmpty(input)) {
	    return null;
	}
	int len = rules.length;
	if (StringUtil.isEmpty(theReplace) || len == 0) {
	    return input;
	}
	String data = input;
	for (int i = 0; i < len; i++) {
	    // ValidatorRule.replace returns null for a rule without a pattern, which keeps the text.
	    data = StringUtil.format(rules[i].replace(data, theReplace), data);
	}
	return data;
    }
}
