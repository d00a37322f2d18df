/*
 * A payment sheet anchored to the bottom of the screen for one order, with Alipay and WeChat Pay
 * as the choices. showPayList stores the order id, shows the price and requests the pay-mode list;
 * that request's callback reveals the radio buttons for the returned modes and only then shows the
 * dialog. Confirm sends the request for the selected channel, and each response listener passes
 * the returned data to that channel's SDK. showPayList must run before confirm, because both
 * channel requests send the stored orderId.
 */
package com.cq.xlgj.widget

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.entity.WeiXinPayEntity
import com.cq.xlgj.entity.AliPayResult
import com.cq.xlgj.entity.goods.AlipayEntity
import com.cq.xlgj.entity.goods.PayModeEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.selsaza.core.app._BaseDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import org.jetbrains.anko.startActivity

/**
 * @Desc     : 订单支付(仅支持微信，支付宝)
 */

class PayDialog(activity: Activity) : _BaseDialog(activity) {


    /**
     * Created on the first WeChat confirm and reused after that; the WeChat response listener uses
     * it.
     */
    private var msgApi: IWXAPI? = null
    private lateinit var alipayData: LoadData<AlipayEntity>
    private lateinit var payListData: LoadData<PayModeEntity>
    private lateinit var wxPayData: LoadData<WeiXinPayEntity>
    private var orderId: String? = null

    /**
     * The requests are built here, so payListData exists before any showPayList call.
     */
    init {
        setContentView(R.layout.dialog_pay)
        initView()
        initRequest()
    }

    private fun initView() {

        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.WHITE)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {

            val radioGroup = findViewById<RadioGroup>(R.id.radioGroup)

            // The checked button decides which request runs; with none checked, a prompt toast is
            // shown instead.
            when (radioGroup.checkedRadioButtonId) {
                //微信支付
                R.id.radio_wx -> {

                    // msgApi is assigned before the request is sent, so the response listener can
                    // register the app and send the PayReq through it.
                    if (msgApi == null)
                        msgApi = WXAPIFactory.createWXAPI(activity, null)

                    wxPayData.refreshDataForMap("orderId" to orderId!!)

                }
                //支付宝支付
                R.id.radio_alipay -> alipayData.refreshDataForMap("orderId" to orderId!!)

                else -> Toast.makeText(activity, "请选择一种支付方式", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initRequest() {

        payListData = LoadData(Api.GetPayModeList, activity)
        payListData._setOnLoadingListener(object : SimpleRequestListener<PayModeEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<PayModeEntity>) {

                // Each returned mode makes its radio visible, "1" for Alipay and "2" for WeChat;
                // other values are skipped.
                result.data?.list?.let {
                    for (item in it) {
                        when (item.dictValue) {
                            "1" -> findViewById<RadioButton>(R.id.radio_alipay).visibility = View.VISIBLE
                            "2" -> findViewById<RadioButton>(R.id.radio_wx).visibility = View.VISIBLE
                        }
                    }
                }

                // The dialog is shown after the list is processed, even when data or list is null.
                show()
            }
        })

        alipayData = LoadData(Api.GetAliPayString, activity)
        alipayData._setOnLoadingListener(object : SimpleRequestListener<AlipayEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AlipayEntity>) {

                // payV2 blocks while the Alipay flow runs, so it runs on a new thread and UI work
                // returns through runOnUiThread.
                Thread(Runnable {

                    val alipay = PayTask(activity)
                    val payResult = AliPayResult(alipay.payV2(result.data.orderString, true))
                    val resultStatus = payResult.resultStatus
                    // Only status "9000" dismisses the dialog, opens WXPayEntryActivity and
                    // finishes the host with RESULT_OK; any other status shows the failure toast.
                    // Both branches skip UI work once the activity is finishing.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (!activity.isFinishing)
                            activity.runOnUiThread {
                                dismiss()
                                activity.startActivity<WXPayEntryActivity>()
                                // setResult is called before finish, so the caller receives
                                // RESULT_OK.
                                activity.setResult(Activity.RESULT_OK)
                                activity.finish()
                            }
                    } else {
                        if (!activity.isFinishing)
                            activity.runOnUiThread {
                                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show()
                            }
                    }
                }).start()
            }
        })

        wxPayData = LoadData(Api.GetWechatPayStr, activity)
        wxPayData._setOnLoadingListener(object : SimpleRequestListener<WeiXinPayEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<WeiXinPayEntity>) {
                result.data.apply {
                    // The server's app id is written to the shared Constant, so later reads of
                    // WEIXIN_APP_ID see this value.
                    Constant.WEIXIN_APP_ID = appid
                    val req = PayReq()
                    req.appId = appid
                    req.partnerId = partnerid
                    req.prepayId = prepayid
                    // Backticks escape package, which is a Kotlin keyword.
                    req.packageValue = `package`
                    req.nonceStr = noncestr
                    req.timeStamp = timestamp
                    req.sign = sign
                    // registerApp runs before sendReq; unlike the Alipay path, this path does not
                    // dismiss the dialog.
                    msgApi!!.registerApp(appid)
                    msgApi!!.sendReq(req)
                }
            }
        })

    }

    /**
     * 显示支付方式
     */
    fun showPayList(orderId: String, payPrice: String) {
        // Kept for the confirm handler; a later call replaces it.
        this.orderId = orderId
        findViewById<TextView>(R.id.tv_total).text = "¥$payPrice"
        // The dialog is shown in the pay-mode callback, not here.
        payListData.refreshDataForMap("dictType" to "sys_pay_mode")
    }

}
