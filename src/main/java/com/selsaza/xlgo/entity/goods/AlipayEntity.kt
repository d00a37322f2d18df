/*
 * Wraps a single orderString value; nothing here parses or checks it.
 */
package com.selsaza.xlgo.entity.goods

class AlipayEntity(val orderString: String)
