/*
 * Carries ten order state values as strings, one per state from 1 to 9 plus 100.
 */
package com.cq.xlgj.entity.store

data class OrderStateNoEntity(
    val state1: String,
    val state2: String,
    val state3: String,
    val state4: String,
    val state5: String,
    val state6: String,
    val state7: String,
    val state8: String,
    val state9: String,
    val state100: String
)
