/*
 * Holds one order-list response: BaseListEntity is given OrderItem as its element type, and each
 * order nests its goods lines as X entries.
 */
package com.cq.xlgj.entity.goods

import com.cq.xlgj.entity.base.BaseListEntity

class OrderListEntity : BaseListEntity<OrderListEntity.OrderItem>() {
    /**
     * Prices, fees and integrals are Strings, so callers must parse them before arithmetic; only
     * orderPayType, orderPayDate and orderPayStatus may be null.
     */
    data class OrderItem(
        val actualPrice: String, val discountFee: String, val freight: String,
        val getIntegrals: String, val marketPrice: String, val orderId: String,
        val code: String, val orderCreateDate: String, val customerName: String,
        val storeName: String,
        val orderItemList: MutableList<X>, val orderStatus: Int, val orderPayType: String?,
        val orderPayDate: String?,
        val totalPrice: String, val receiverName: String, val receiverTel: String,
        val receiverAddress: String, val orderPayStatus: String?, val usingIntegrals: String
    )

    /**
     * Describes one goods line of an order; every field is a non-null String.
     */
    data class X(
        val goodsAmount: String, val goodsId: String, val goodsIntro: String,
        val goodsCode: String, val goodsName: String, val goodsPrice: String, val goodsProPrice: String, val goodsSalePrice: String,
        val goodsThumbs: String, val goodsIntegral: String, val orderItemId: String
    )
}
