/*
 * Specializes BaseListEntity to Item rows, each with dictLabel, dictSort, dictType and dictValue
 * strings.
 */
package com.cq.xlgj.entity.goods

import com.cq.xlgj.entity.base.BaseListEntity

class PayModeEntity : BaseListEntity<PayModeEntity.Item>() {
    data class Item(
        val dictLabel: String,
        val dictSort: String,
        val dictType: String,
        val dictValue: String
    )
}
