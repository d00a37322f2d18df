/*
 * Holds eleven read-only integer counts, one per state-named field; being a data class, it
 * compares by value.
 */
package com.selsaza.xlgo.entity.user

data class OrderCountEntity(
    val state1: Int,
    val state100: Int,
    val state2: Int,
    val state3: Int,
    val state4: Int,
    val state5: Int,
    val state6: Int,
    val state7: Int,
    val state8: Int,
    val state9: Int,
    val state345: Int
)
