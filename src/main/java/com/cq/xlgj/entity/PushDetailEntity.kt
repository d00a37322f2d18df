/*
 * Holds the url, status and adImg strings, compared by value as a data class.
 */
package com.cq.xlgj.entity

data class PushDetailEntity(
        val url: String,
        val status: String,
        val adImg: String
)
