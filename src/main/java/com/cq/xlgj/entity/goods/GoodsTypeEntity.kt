/*
 * Wraps a list of GoodsType records; both are data classes, so they compare by field values.
 */
package com.cq.xlgj.entity.goods

data class GoodsTypeEntity(
    val list: List<GoodsType>

) {
    data class GoodsType(
        val id: String,
        val name: String,
        val fid: String,
        val type: Int
    )
}
