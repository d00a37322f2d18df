package com.cq.xlgj.entity

/** The map that the Alipay SDK's payV2 returns; "9000" in resultStatus means paid. */
class AliPayResult(rawResult: Map<String, String>) {
    val resultStatus: String? = rawResult["resultStatus"]
}
