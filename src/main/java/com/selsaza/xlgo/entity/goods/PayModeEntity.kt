/*
 * Payment mode list built on BaseListEntity, typed to the nested Item rows.
 */
package com.selsaza.xlgo.entity.goods

import com.selsaza.xlgo.entity.base.BaseListEntity

class PayModeEntity : BaseListEntity<PayModeEntity.Item>() {
    /**
     * Each row holds four non-null Strings; dictSort is text, not a number.
     */
    data class Item(
        val dictLabel: String,
        val dictSort: String,
        val dictType: String,
        val dictValue: String
    )
}
