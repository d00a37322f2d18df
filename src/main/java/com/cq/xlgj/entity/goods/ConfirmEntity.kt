/*
 * Holds price and integral totals, receiver contact and address fields, and a list of nested Goods
 * records as immutable values.
 */
package com.cq.xlgj.entity.goods

/**
 * Only convertRule and currentIntegral are Double; every other amount is a String, so callers must
 * parse it before doing arithmetic.
 */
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
     * Every Goods field is a String, prices and amounts included, so any numeric use needs parsing
     * first.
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
