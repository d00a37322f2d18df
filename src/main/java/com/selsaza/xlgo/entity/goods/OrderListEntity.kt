/*
 * Gives BaseListEntity its item type, OrderItem, and each OrderItem holds its entries in
 * orderItemList as a list of X.
 */
package com.selsaza.xlgo.entity.goods

import com.selsaza.xlgo.entity.base.BaseListEntity

class OrderListEntity : BaseListEntity<OrderListEntity.OrderItem>() {

    /**
     * Prices, fees and integral counts are held as strings, not numbers; orderStatus is the only
     * Int, and only the three orderPay fields may be null.
     */
    data class OrderItem(
        val actualPrice: String,
        val discountFee: String,
        val freight: String,
        val getIntegrals: String,
        val marketPrice: String,
        val orderId: String,
        val code: String,
        val orderItemList: List<X>,
        val orderStatus: Int,
        val orderPayType: String?,
        val orderPayDate: String?,
        val totalPrice: String,
        val orderPayStatus: String?,
        val usingIntegrals: String
    )

    /**
     * Every field is a non-null String, including amounts and prices, so they must be parsed
     * before any arithmetic.
     */
    data class X(
        val goodsAmount: String,
        val goodsId: String,
        val goodsIntro: String,
        val goodsName: String,
        val goodsPrice: String,
        val goodsProPrice: String,
        val goodsSalePrice: String,
        val goodsThumbs: String,
        val goodsIntegral: String,
        val orderItemId: String
    )
}
