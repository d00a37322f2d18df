/*
 * Holds list results whose X items pair an id, name, login name and mobile number with an
 * isChecked flag that stays mutable after construction.
 */
package com.cq.xlgj.entity.store

import com.cq.xlgj.entity.base.BaseListEntity

import java.io.Serializable

class OrderNewsListEntity : BaseListEntity<OrderNewsListEntity.X>() {
    /**
     * X is Serializable, so items can go through Java serialization.
     */
    data class X(
        val id: String,
        val name: String,
        val loginName: String,
        val mobile: String,
        var isChecked: Boolean
    ) : Serializable
}
