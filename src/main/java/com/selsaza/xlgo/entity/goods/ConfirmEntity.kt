/*
 * Immutable data for confirming an order: price and integral totals, receiver details, and a list
 * of nested Goods items.
 */
package com.selsaza.xlgo.entity.goods

data class ConfirmEntity(
    val actualPrice: String,
    val convertRule: Double,
    val currentIntegral: Double,
    val discountFee: String,
    val getIntegrals: String,
    val list: List<Goods>,
    val marketPrice: String,
    val addressId: String,
    val receiverAddress: String,
    val receiverName: String,
    val receiverAreaName: String,
    val receiverTel: String,
    val usingIntegrals: String
) {
    /**
     * One entry in list; every field, prices and amount included, is a non-null String.
     */
    data class Goods(
        val goodsAmount: String,
        val goodsId: String,
        val goodsIntegral: String,
        val goodsIntro: String,
        val goodsName: String,
        val goodsPrice: String,
        val goodsProPrice: String,
        val goodsThumbs: String,
        val goodsSalePrice: String
    )
}
