/*
 * Holds a product id, price and amount; goodsAmount and carId can change after construction, and
 * carId defaults to empty.
 */
package com.cq.xlgj.entity.goods

class GoodsItem(
    val goodsId: String,
    var goodsAmount: Int,
    val goodsPrice: Double,
    var carId: String = ""
) {


}
