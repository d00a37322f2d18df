/*
 * Supplies the nested Goods class as BaseListEntity's element type.
 */
package com.cq.xlgj.entity.goods

import com.cq.xlgj.entity.base.BaseListEntity

class GoodsListEntity : BaseListEntity<GoodsListEntity.Goods>() {

    /**
     * Not a data class, so equality is by reference; only promotionPrice is nullable, and amount
     * defaults to 0.
     */
    class Goods(
        val id: String,
        val introduce: String,
        val name: String,
        val code: String,
        val price: String,
        val promotionPrice: String?,
        val thumbs: String,
        val salePrice: Double,
        var amount: Int = 0,
        var inventory: Int

    )
}
