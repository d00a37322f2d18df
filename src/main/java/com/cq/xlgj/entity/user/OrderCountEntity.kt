/*
 * Holds eleven immutable integer counts, one per state field.
 */
package com.cq.xlgj.entity.user

/**
 * state100 and state345 sit among the single-digit fields, so positional componentN destructuring
 * must follow this exact order.
 */
data class OrderCountEntity constructor(val state1:Int,
                                        val state100:Int,
                                        val state2:Int,
                                        val state3:Int,
                                        val state4:Int,
                                        val state5:Int,
                                        val state6:Int,
                                        val state7:Int,
                                   val state8:Int,
                                   val state9:Int,
                                   val state345:Int)
