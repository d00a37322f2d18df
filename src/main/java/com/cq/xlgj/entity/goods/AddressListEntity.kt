/*
 * Binds BaseListEntity to the nested X address type, a Serializable data class.
 */
package com.cq.xlgj.entity.goods

import com.cq.xlgj.entity.base.BaseListEntity

import java.io.Serializable

class AddressListEntity: BaseListEntity<AddressListEntity.X>() {
    /**
     * Serializable lets a single entry be serialized by itself.
     */
    data class X(
        val addressId: String,
        val isDefault: String,
        val receiverAddress: String,
        val receiverAreaName: String,
        val receiverName: String,
        val receiverTel: String
    ): Serializable
}
