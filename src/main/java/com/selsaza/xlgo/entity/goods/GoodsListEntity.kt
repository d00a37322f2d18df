/*
 * Specializes BaseListEntity so that its items are Goods.
 */
package com.selsaza.xlgo.entity.goods

import com.selsaza.xlgo.entity.base.BaseListEntity

class GoodsListEntity : BaseListEntity<GoodsListEntity.Goods>() {

    /**
     * Unlike the detail entity, salePrice here is a Double, promotionPrice may be null, and the
     * mutable amount starts at 0.
     */
    class Goods(
        val id: String,
        val introduce: String,
        val isDiscount: Int,
        val name: String,
        val price: String,
        val promotionPrice:String?,
        val thumbs: String,
        val salePrice: Double,
        var amount: Int = 0
    )
}
