/*
 * Types a BaseListEntity with the nested Item message record.
 */
package com.cq.xlgj.entity.user

import com.cq.xlgj.entity.base.BaseListEntity

class MessageEntity : BaseListEntity<MessageEntity.Item>() {
    /**
     * isread is the only var field, so it can change in place, and createTime is a Long rather
     * than a string.
     */
    data class Item(val messageId:String,
                    val content:String,
                    val createTime:Long,
                    var isread:Int,
                    val messageType:String,
                    val path:String,
                    val title:String,
                    val parameter:String)
}
