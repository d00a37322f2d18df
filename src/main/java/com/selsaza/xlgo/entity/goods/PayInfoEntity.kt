/*
 * Immutable holder of Alipay request settings plus a public key string.
 */
package com.selsaza.xlgo.entity.goods

data class PayInfoEntity(
    val alipay_appid: String,
    val alipay_charset: String,
    val alipay_format: String,
    val alipay_signtype: String,
    val alipay_url: String,
    val publicKey: String
)
