/*
 * Holds a non-null list of brand records, each with code, id, name and path strings.
 */
package com.selsaza.xlgo.entity.goods

data class BrandsEntity(val list: List<X>){
    data class X(val code: String,val id: String,val name: String,val path: String)
}
