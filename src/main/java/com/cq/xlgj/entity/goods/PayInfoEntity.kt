/*
 * Holds the Alipay app id, charset, format, sign type, URL and public key.
 */
package com.cq.xlgj.entity.goods

data class PayInfoEntity(
    val alipay_appid: String,
    val alipay_charset: String,
    val alipay_format: String,
    val alipay_signtype: String,
    val alipay_url: String,
    val publicKey: String
)
