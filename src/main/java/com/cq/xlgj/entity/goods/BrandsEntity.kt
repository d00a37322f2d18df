/*
 * Wraps a list of X entries, each holding code, id, name and path strings.
 */
package com.cq.xlgj.entity.goods

data class BrandsEntity(val list: List<X>) {
    data class X(val code:String, val id: String, val name: String, val path: String)
}
