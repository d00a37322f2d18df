/*
 * Extends a generic list entity whose items carry image, link, alt text and id.
 */
package com.selsaza.xlgo.entity.user

import com.selsaza.xlgo.entity.base.BaseListEntity

class AdEntity : BaseListEntity<AdEntity.Item>() {
    data class Item(val adImg: String, val adUrl: String, val alts: String, val id: String)
}
