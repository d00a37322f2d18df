/*
 * Extends a generic list entity with message items: content is required, while the date, names and
 * photos may be null.
 */
package com.selsaza.xlgo.entity.user

import com.selsaza.xlgo.entity.base.BaseListEntity

class CustServiceEntity : BaseListEntity<CustServiceEntity.Item>() {

    class Item(
        val content: String,
        val createDate: String?,
        val customerName: String?,
        val customerPhoto: String?,
        val workerName: String?,
        val workerPhoto: String?
    )

}
