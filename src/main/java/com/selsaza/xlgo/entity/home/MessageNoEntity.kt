/*
 * Single-count holder; a plain class, so no data-class equals or toString.
 */
package com.selsaza.xlgo.entity.home

class MessageNoEntity(
    val num: Int
)
