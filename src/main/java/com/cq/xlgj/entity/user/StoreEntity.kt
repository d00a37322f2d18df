/*
 * Immutable store record with its id, name, code, type and area, all kept as strings.
 */
package com.cq.xlgj.entity.user

data class StoreEntity(val areaId: String,
                       val areaName: String,
                       val code: String,
                       val id: String,
                       val name: String,
                       val type: String)
