/*
 * Adds current and history values to a generic list of X records.
 */
package com.selsaza.xlgo.entity.user

import com.selsaza.xlgo.entity.base.BaseListEntity

class IntegralEntity(val currentValue: Int, val historyValue: Int) :
    BaseListEntity<IntegralEntity.X>() {

    /**
     * Each record ties a change to an order code, and holds integralValue as text but type as an
     * Int.
     */
    data class X(
        val createDate: String,
        val integralId: String,
        val integralValue: String,
        val orderCode: String,
        val remarks: String,
        val type: Int
    )
}
