/*
 * A BaseListEntity whose elements are the nested Item, one message each.
 */
package com.selsaza.xlgo.entity.user

import com.selsaza.xlgo.entity.base.BaseListEntity

class MessageEntity : BaseListEntity<MessageEntity.Item>() {

    /**
     * isread alone is var, so it can be reassigned after creation.
     */
    data class Item(
        val messageId: String,
        val content: String,
        val createTime: Long,
        var isread: Int,
        val messageType: String,
        val parameter: String
    )
}
