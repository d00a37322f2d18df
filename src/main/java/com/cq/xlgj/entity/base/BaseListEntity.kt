/*
 * Paged list holder; a null list reads back as an empty list.
 */
package com.cq.xlgj.entity.base

import com.selsaza.core.interfaces.IPageData
import com.selsaza.core.utils._Lists

abstract class BaseListEntity<T> : IPageData<T> {
    var count = 0
    var list: List<T>? = null

    override fun getListData(): List<T> = list ?: ArrayList()

    /**
     * More pages are assumed while the list is non-empty; the page argument is ignored.
     */
    override fun hasNextPage(page: Int) = !_Lists.isEmpty(list)
}
