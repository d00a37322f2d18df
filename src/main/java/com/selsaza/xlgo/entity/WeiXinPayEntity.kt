/*
 * WeChat pay request fields; package is backtick-quoted because it is a Kotlin keyword.
 */
package com.selsaza.xlgo.entity

data class WeiXinPayEntity(
        val `package`: String,
        val appid: String,
        val noncestr: String,
        val partnerid: String,
        val prepayid: String,
        val sign: String,
        val timestamp: String
)
