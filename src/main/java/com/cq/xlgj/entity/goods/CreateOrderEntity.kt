/*
 * Carries one orderId String; being a plain class, instances compare by identity.
 */
package com.cq.xlgj.entity.goods

class CreateOrderEntity(val orderId: String)
