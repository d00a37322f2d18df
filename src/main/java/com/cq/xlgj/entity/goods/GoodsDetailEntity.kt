/*
 * Immutable holder for one product's details; as a data class its thirteen fields drive equals,
 * hashCode, copy and toString.
 */
package com.cq.xlgj.entity.goods

data class GoodsDetailEntity(

    val brand: String,
    val code: String,
    val detailImages: String,
    val id: String,
    val images: String,
    val introduce: String,
    val inventoryNo: String,
    val isDiscount: Int,
    val salePrice: String,
    val name: String,
    val price: String,
    val promotionPrice: String,
    val unit: String
)
