/*
 * Carries a goods id and Double price, with mutable amount and carId.
 */
package com.selsaza.xlgo.entity.goods

class GoodsItem(
    val goodsId: String,
    var goodsAmount: Int,
    val goodsPrice: Double,
    var carId: String = ""
)
