/*
 * Wraps a list of X entries, each holding id, imagePath and likePath strings.
 */
package com.cq.xlgj.entity.home

class BannerEntity(val list: List<X>) {
    data class X(
        val id: String,
        val imagePath: String,
        val likePath: String
    )
}
