/*
 * Paged list of address records, built on BaseListEntity.
 */
package com.selsaza.xlgo.entity.goods

import com.selsaza.xlgo.entity.base.BaseListEntity
import java.io.Serializable

class AddressListEntity : BaseListEntity<AddressListEntity.X>() {

    /**
     * Serializable, so a single record can be passed through Java serialization.
     */
    data class X(
        val addressId: String, val isDefault: String, val receiverAddress: String,
        val receiverAreaName: String, val receiverName: String, val receiverTel: String
    ) : Serializable
}
