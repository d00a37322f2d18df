/*
 * Wraps a BaseListEntity of consulting message items, each tying a customer to a goods entry and a
 * kf name and photo.
 */
package com.cq.xlgj.entity.user

import com.cq.xlgj.entity.base.BaseListEntity

import java.io.Serializable

class ConsultingMessageEntity : BaseListEntity<ConsultingMessageEntity.Item>() {
    /**
     * Serializable lets an item travel whole; isReply is its only var, so the reply flag can
     * change in place.
     */
    data class Item(
        val customerServiceId: String,
        val title: String,
        val createDate: String,
        val updateDate: String,
        var isReply: Int,
        val customerName: String,
        val customerPhoto: String,
        val goodsName: String,
        val goodsImg: String,
        val goodsId: String,
        val kfName: String,
        val kfPhoto: String,
        val type: String,
        val url: String,
        val goodsCode: String
    ) : Serializable
}
