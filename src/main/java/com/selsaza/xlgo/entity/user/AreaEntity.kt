/*
 * Models a province, city and area tree in which each level prints as its name.
 */
package com.selsaza.xlgo.entity.user

data class AreaEntity(val list: List<Province>) {
    open class Area(var id: String = "", var name: String = "", var fullName: String? = null) {
        override fun toString(): String {
            return name
        }
    }

    /**
     * Province and City take Area's default id and name, so data-class equality compares only
     * their child lists.
     */
    data class Province(val cityList: List<City>) : Area() {
        override fun toString(): String {
            return name ?: ""
        }
    }

    data class City(val areaList: List<Area>) : Area() {
        override fun toString(): String {
            return name ?: ""
        }
    }
}
