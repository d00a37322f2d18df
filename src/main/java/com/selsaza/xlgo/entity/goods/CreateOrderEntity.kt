/*
 * Carries only the orderId of a created order.
 */
package com.selsaza.xlgo.entity.goods

/**
 * Plain class, not a data class, so it has no generated equals or copy.
 */
class CreateOrderEntity(
    val orderId: String
)
