/*
 * Provides a list helper that removes duplicates.
 */
package com.talterix.platform.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**********************************************************
 * 
 * 集合工具类
 *
 **********************************************************/
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * 去除重复项，保持原有顺序，返回新列表
     */
    public static <T> List<T> deleteSame(List<T> list) {
        if (list == null) {
            return new ArrayList<T>();
        }
        // LinkedHashSet keeps first occurrences in order, judged by equals and hashCode: [b, a, b,
        // c] gives [b, a, c].
        return new ArrayList<T>(new LinkedHashSet<T>(list));
    }
}
