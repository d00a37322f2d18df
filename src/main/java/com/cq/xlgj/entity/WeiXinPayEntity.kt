/*
 * Holds seven payment strings, and backticks let the Kotlin keyword package name a field.
 */
package com.cq.xlgj.entity

data class WeiXinPayEntity(
        val `package`: String,
        val appid: String,
        val noncestr: String,
        val partnerid: String,
        val prepayid: String,
        val sign: String,
        val timestamp: String
)
