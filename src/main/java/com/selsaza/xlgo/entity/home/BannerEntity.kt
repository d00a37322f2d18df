/*
 * Wraps a list of X items, each holding id, imagePath and likePath.
 */
package com.selsaza.xlgo.entity.home

class BannerEntity(
    val list: List<X>
) {
    data class X(
        val id: String,
        val imagePath: String,
        val likePath: String
    )
}
