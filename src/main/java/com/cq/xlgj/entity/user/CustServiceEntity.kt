/*
 * Wraps a BaseListEntity of message items in which content is required while the date, names and
 * photos may be null.
 */
package com.cq.xlgj.entity.user

import com.cq.xlgj.entity.base.BaseListEntity

class CustServiceEntity : BaseListEntity<CustServiceEntity.Item>() {
    /**
     * A plain class rather than a data class, so equality is by identity.
     */
    class Item(
        val content: String,
        val createDate: String?,
        val customerName: String?,
        val customerPhoto: String?,
        val workerName: String?,
        val workerPhoto: String?
    )
}
