/*
 * Holds one product's full detail as read-only values; prices, inventory number and both image
 * fields are kept as strings, and isDiscount is an Int.
 */
package com.selsaza.xlgo.entity.goods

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
