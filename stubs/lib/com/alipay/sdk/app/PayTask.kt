// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a billing service. The served SDK cannot run here: it
// calls Alipay's servers and waits on them. A plain stand-in: it logs the order string and answers unpaid, always.
package com.alipay.sdk.app

import android.app.Activity
import android.util.Log

class PayTask(private val activity: Activity) {

    /** No payment is made: the answer is "4000" (not paid) for every order. */
    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> {
        Log.i("PayTask", orderInfo)
        return mapOf("resultStatus" to "4000", "result" to "", "memo" to "支付未完成")
    }
}
