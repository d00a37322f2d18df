/*
 * Wraps a BaseListEntity of ad items, each holding an image, link, alt text and id.
 */
package com.cq.xlgj.entity.user

import com.cq.xlgj.entity.base.BaseListEntity

class AdEntity : BaseListEntity<AdEntity.Item>() {
    data class Item(
        val adImg: String,
        val adUrl: String,
        val alts: String,
        val id: String
    )
}
