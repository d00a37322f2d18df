/*
 * Holds one shopcartId, and as a plain class its equality is by reference.
 */
package com.cq.xlgj.entity.goods

class AddShopCarEntity(
        val shopcartId: String
)
