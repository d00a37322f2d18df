/*
 * Holds list results whose X items have the same fields as OrderNewsListEntity.X, including the
 * mutable isChecked flag.
 */
package com.cq.xlgj.entity.store

import com.cq.xlgj.entity.base.BaseListEntity

import java.io.Serializable

class PostmanListEntity : BaseListEntity<PostmanListEntity.X>(){
    /**
     * X is Serializable, so items can go through Java serialization.
     */
    data class X(
        val id: String,
        val name: String,
        val loginName: String,
        val mobile: String,
        var isChecked: Boolean
    ): Serializable
}
