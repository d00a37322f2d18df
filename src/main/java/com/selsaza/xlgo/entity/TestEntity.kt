/*
 * Serializable item record; by default it is one checked item priced at 19.8.
 */
package com.selsaza.xlgo.entity

import java.io.Serializable

class TestEntity(
        var count: Int = 1,
        var price: Double = 19.8,
        var isCheck: Boolean = true
) : Serializable
