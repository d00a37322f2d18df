/*
 * Wraps a list of goods types, each with id, name, fid and Int type.
 */
package com.selsaza.xlgo.entity.goods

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
