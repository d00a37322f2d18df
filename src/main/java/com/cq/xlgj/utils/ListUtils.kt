/*
 * Null-or-empty test for lists; null counts as empty.
 */
package com.cq.xlgj.utils

object ListUtils {

    fun isEmpty(list: List<*>?) = list == null || list.isEmpty()
}
