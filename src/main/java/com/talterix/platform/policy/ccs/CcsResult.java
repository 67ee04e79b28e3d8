/*
 * Collects the keywords found by one CcsManager check and counts how many times each forbidden or
 * review word was hit. Each map is created on the first hit of its kind, so null means no hits of
 * that kind, and the status methods read only that nullness.
 */
package com.talterix.platform.policy.ccs;

import com.talterix.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CcsResult {

    /**
     * Maps each word to its hit count; null until addReviewWord first runs.
     */
    private Map<String, Integer> reviewWord = null;
    private Map<String, Integer> forbidWord = null;

    protected CcsResult() {
    }

    /**
     * True only when neither kind of word was hit.
     */
    public boolean isValid() {
        return reviewWord == null && forbidWord == null;
    }

    public boolean isForbid() {
        return forbidWord != null;
    }

    /**
     * A forbidden hit outranks review hits, so this is false whenever any forbidden word was
     * found.
     */
    public boolean isReview() {
        return reviewWord != null && forbidWord == null;
    }

    protected CcsResult addReviewWord(String word) {
        if (reviewWord == null) {
            reviewWord = new HashMap<>();
        }
        // Each repeated hit adds one, so a word found three times maps to 3.
        if (reviewWord.containsKey(word)) {
            Integer counter = reviewWord.get(word);
            reviewWord.put(word, counter + 1);
        } else {
            reviewWord.put(word, 1);
        }
        return this;
    }

    /**
     * Returns the field itself, or null when no review word was found.
     */
    public Map<String, Integer> getReviewWord() {
        return reviewWord;
    }

    /**
     * Copies the keys into a new list, which is empty when none were found; the order follows
     * HashMap iteration and is not fixed.
     */
    public List<String> getReviewWordInList() {
        List<String> list = new ArrayList<>();
        if (reviewWord != null) {
            Iterator<String> it = reviewWord.keySet().iterator();
            while (it.hasNext()) {
                list.add(it.next());
            }
        }
        return list;
    }

    protected CcsResult addForbidWord(String word) {
        if (forbidWord == null) {
            forbidWord = new HashMap<>();
        }
        if (forbidWord.containsKey(word)) {
            Integer counter = forbidWord.get(word);
            forbidWord.put(word, counter + 1);
        } else {
            forbidWord.put(word, 1);
        }
        return this;
    }

    /**
     * Returns the field itself, or null when no forbidden word was found.
     */
    public Map<String, Integer> getForbidWord() {
        return forbidWord;
    }

    public List<String> getForbidWordInList() {
        List<String> list = new ArrayList<>();
        if (forbidWord != null) {
            Iterator<String> it = forbidWord.keySet().iterator();
            while (it.hasNext()) {
                list.add(it.next());
            }
        }
        return list;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("isValid:" + isValid() + StringUtil.LineSeperator);
        sb.append("isForbid:" + isForbid() + StringUtil.LineSeperator);
        sb.append("isReview:" + isReview() + StringUtil.LineSeperator);

        sb.append("ForbidWord:");
        if (forbidWord != null) {
            Iterator<String> it = forbidWord.keySet().iterator();
            // i only marks that the first entry has been written, so each later entry gets a
            // full-width comma before it, as in "ab:2个，cd:1个".
            for (int i = 0; it.hasNext(); ) {
                String key = it.next();
                Integer val = forbidWord.get(key);
                if (i == 0) {
                    sb.append(key + ":" + val + "个");
                    ++i;
                } else {
                    sb.append("，" + key + ":" + val + "个");
                }
            }
        }
        sb.append(StringUtil.LineSeperator);

        sb.append("ReviewWord:");
        if (reviewWord != null) {
            Iterator<String> it = reviewWord.keySet().iterator();
            for (int i = 0; it.hasNext(); ) {
                String key = it.next();
                Integer val = reviewWord.get(key);
                if (i == 0) {
                    sb.append(key + ":" + val + "个");
                    ++i;
                } else {
                    sb.append("，" + key + ":" + val + "个");
                }
            }
        }
        sb.append(StringUtil.LineSeperator);

        return sb.toString();
    }

}
