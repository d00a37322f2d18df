/*
 * Pairs a status label and a numeric id with a check flag, all three mutable.
 */
package com.cq.xlgj.entity.store

data class StatusEntity(var status: String, var isCheck: Boolean, var statusId: Int)
