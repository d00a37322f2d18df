/*
 * Shows a bottom-sheet payment dialog that lets the user pay an order through Alipay or WeChat
 * Pay. A caller passes the order id and price to showPayList, which loads the server's list of
 * payment modes. The dialog is shown only when that list arrives, with a radio button revealed for
 * each listed mode. Tapping confirm requests a signed payment string for the chosen mode using the
 * stored order id, and each request's listener passes the reply to the matching payment SDK. A
 * successful Alipay payment dismisses the dialog, starts WXPayEntryActivity and finishes the host
 * activity with RESULT_OK.
 */
package com.selsaza.xlgo.widget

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
import com.cq.xlgj.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.selsaza.core.app._BaseDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.entity.AliPayResult
import com.selsaza.xlgo.entity.WeiXinPayEntity
import com.selsaza.xlgo.entity.goods.AlipayEntity
import com.selsaza.xlgo.entity.goods.PayModeEntity
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.utils.refreshDataForMap
import org.jetbrains.anko.startActivity

class PayDialog(activity: Activity) : _BaseDialog(activity) {

    /**
     * initView only registers click handlers, so the lateinit request objects they use are
     * assigned by initRequest before any click can reach them.
     */
    init {

        setContentView(R.layout.dialog_pay)

        initView()
        initRequest()
    }

    private lateinit var payListData: LoadData<PayModeEntity>
    private lateinit var alipayData: LoadData<AlipayEntity>
    //微信支付
    private var msgApi: IWXAPI? = null
    private lateinit var wxPayData: LoadData<WeiXinPayEntity>

    /**
     * Set by showPayList and read with !! on confirm, so showPayList must run first; the dialog
     * only becomes visible after that call's request completes.
     */
    private var orderId: String? = null

    private fun initView() {

        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.WHITE)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {

            // Maps the checked button to the same mode codes the server list uses, e.g. radio_wx
            // gives "2"; with nothing checked the handler stops after a toast.
            val payway = when (findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId) {
                R.id.radio_alipay -> "1"
                R.id.radio_wx -> "2"
                else -> {
                    Toast.makeText(activity!!, "请选择一种支付方式", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }

            if (payway == "1") {
                alipayData.refreshDataForMap(
                    "orderId" to orderId!!
                )

            } else {

                // Created on the first WeChat choice and then kept, so it is already set when the
                // WeChat listener dereferences it with !!.
                if (msgApi == null) {
                    msgApi = WXAPIFactory.createWXAPI(activity, null)
                }

                wxPayData.refreshDataForMap(
                    "orderId" to orderId!!
                )

            }

        }
    }

    private fun initRequest() {

        //支付方式
        payListData = LoadData(Api.GetPayModeList, activity)
        payListData._setOnLoadingListener(object : SimpleRequestListener<PayModeEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<PayModeEntity>) {
                // Unknown mode values are ignored; a null data or list leaves every button as the
                // layout defines it, but the dialog is still shown.
                result.data?.list?.forEach {
                    when (it.dictValue) {
                        "1" -> findViewById<RadioButton>(R.id.radio_alipay).visibility = View.VISIBLE
                        "2" -> findViewById<RadioButton>(R.id.radio_wx).visibility = View.VISIBLE
                    }
                }
                show()
            }
        })

        //支付宝
        alipayData = LoadData(Api.GetAliPayString, activity)
        alipayData._setOnLoadingListener(object : SimpleRequestListener<AlipayEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AlipayEntity>) {

                // payV2 blocks until the Alipay flow ends, so it runs on a new thread and each UI
                // call below is posted back with runOnUiThread.
                Thread {
                    val alipay = PayTask(activity)
                    //参数需要从服务器端获取
                    val payInfo = result.data.orderString
                    //payV2为同步接口，第二个参数设为true时显示loading动画
                    val result = alipay.payV2(payInfo, true)
                    val payResult = AliPayResult(result)
                    val resultStatus = payResult.resultStatus
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // UI work is skipped if the host activity is already closing, since the
                        // thread may finish after it.
                        if (!activity.isFinishing) {
                            activity.runOnUiThread {
                                dismiss()
                                activity.startActivity<WXPayEntryActivity>()
                                // setResult comes before finish so the caller receives RESULT_OK.
                                activity.setResult(Activity.RESULT_OK)
                                activity.finish()
                            }
                        }
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (!activity.isFinishing) {
                            activity.runOnUiThread {
                                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }.start()
            }
        })

        // 微信
        wxPayData = LoadData(Api.GetWechatPayStr, activity)
        wxPayData._setOnLoadingListener(object : SimpleRequestListener<WeiXinPayEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<WeiXinPayEntity>) {
                result.data.apply {
                    // The app id from the reply is also stored in the shared Constant, so other
                    // code can use the same WeChat app id.
                    Constant.WEIXIN_APP_ID = appid

                    val payReq = PayReq()
                    payReq.appId = appid
                    payReq.partnerId = partnerid
                    payReq.prepayId = prepayid
                    payReq.packageValue = `package`
                    payReq.nonceStr = noncestr
                    payReq.timeStamp = timestamp
                    payReq.sign = sign
                    // The app is registered with the id from this reply just before sending, so
                    // the request goes out under the app id the server signed for.
                    msgApi!!.registerApp(payReq.appId)
                    msgApi!!.sendReq(payReq)
                }
            }
        })

    }

    fun showPayList(orderId: String, payPrice: String) {
        this.orderId = orderId

        // The price string is shown as given, prefixed with the yuan sign, e.g. "12.50" becomes
        // "¥12.50".
        findViewById<TextView>(R.id.tv_total).text = "¥$payPrice"

        payListData.refreshDataForMap(
            "dictType" to "sys_pay_mode"
        )

    }


}
