/*
 * Models a province, city and area tree whose levels all share Area's id, name and optional full
 * name.
 */
package com.cq.xlgj.entity.user

data class AreaEntity(val list: List<Province>) {
    open class Area(
        var id: String = "",
        var name: String = "",
        var fullName: String? = null
    ) {
        override fun toString(): String {
            return name
        }
    }

    /**
     * Data-class equals, hashCode and copy use only the child list, not the inherited id or name.
     */
    data class Province(val cityList: List<City>) : Area() {
        override fun toString(): String {
            return name
        }
    }

    data class City(val areaList: List<Area>) : Area() {
        override fun toString(): String {
            return name
        }
    }
}
