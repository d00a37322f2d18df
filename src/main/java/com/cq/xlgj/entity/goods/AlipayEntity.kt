/*
 * Holds a single orderString, and as a plain class equals compares only references.
 */
package com.cq.xlgj.entity.goods

class AlipayEntity(
        val orderString: String
)
