/*
 * Holds a shopping-cart list of Goods records; after construction only each item's quantity and
 * selection flag can change.
 */
package com.cq.xlgj.entity.user

class ShopCarEntity(
        val list: List<Goods>) {
    /**
     * isCheck defaults to true, so new items start selected; every price field is a String except
     * goodsSalePrice, a Double.
     */
    data class Goods(val id: String,
                     var goodsAmount: Int,
                     val goodsId: String,
                     val goodsIntro: String,
                     val goodsName: String,
                     val goodsPrice: String,
                     val goodsProPrice: String,
                     val goodsThumbs: String,
                     val goodsSalePrice : Double ,
                     val goodsIntegral: String,
                     var isCheck: Boolean = true)
}
