/*
 * Null-safe list check: a null list counts as empty.
 */
package com.selsaza.core.utils;

import java.util.List;

public class _Lists {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
