package com.cq.xlgj.wxapi

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat hands its pay answer to this screen. Opened without one (after an Alipay success) it is a
 * plain "paid" screen.
 */
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    companion object {
        /** Set by a WeChat pay success; the order screens read and clear it when they resume. */
        var isPaySuccess = false
    }

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxpay_entry)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener { finish() }
        api = WXAPIFactory.createWXAPI(this, Constant.WEIXIN_APP_ID)
        if (!api.handleIntent(intent, this)) findViewById<TextView>(R.id.tv_result).text = "支付成功"
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) isPaySuccess = true
            findViewById<TextView>(R.id.tv_result).text = if (resp.errCode == BaseResp.ErrCode.ERR_OK) "支付成功" else "支付失败"
        }
    }
}
