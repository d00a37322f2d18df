/*
 * Wraps a single shopcartId string and has no other state or behavior.
 */
package com.selsaza.xlgo.entity.goods

class AddShopCarEntity(val shopcartId: String)
