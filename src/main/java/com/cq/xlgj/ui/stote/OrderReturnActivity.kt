/*
 * Lets the user send an order back with a typed reason. The order id, delivery address and
 * customer remarks arrive as intent extras. initView shows the address and remarks, initRequest
 * prepares the Api.ReturnOrder call, and initListener wires the reason box and the two buttons.
 * Confirm sends the order id and reason, and the screen closes with a success toast once that call
 * completes.
 */
package com.cq.xlgj.ui.stote

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.refreshDataForMap
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_order_return.*

class OrderReturnActivity : BaseActivity() {

    private lateinit var orderId: String
    private var receiverAddress: String? = null
    private var customerRemarks: String? = null
    private lateinit var returnData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_return)
        // The order id extra is required: if it is absent, the non-null assertion throws and the
        // screen fails to open, while address and remarks may be null.
        orderId = intent?.getStringExtra("orderId")!!
        receiverAddress = intent?.getStringExtra("receiverAddress")
        customerRemarks = intent?.getStringExtra("customerRemarks")
        initView()
        initRequest()
        initListener()
    }

    private fun initListener() {
        et_reason.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Confirm is enabled only while the reason box holds at least one character;
                // initView starts it disabled.
                tv_confirm.isEnabled = !s.isNullOrEmpty()
            }
        })
        tv_confirm.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // Repeats the emptiness check in the click path, showing a prompt toast instead of
                // sending when no reason is typed.
                if (et_reason.text.isNullOrEmpty()){
                    showToast("请输入退回原因")
                    return
                }
                // The reason goes out under returnReason as the box's Editable, alongside orderId.
                returnData.refreshDataForMap("orderId" to orderId,"returnReason" to et_reason.text)
            }
        })
        tv_close.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    private fun initRequest() {
        returnData = LoadData(Api.ReturnOrder,this)
        returnData._setOnLoadingListener(object : SimpleRequestListener<Void>(){
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                    showToast("订单退回成功")
                    finish()
                }
            })
    }

    private fun initView() {
        tv_shopping_address.setContentText(receiverAddress)
        // Null and empty remarks both show the placeholder text instead of a blank field.
        if (customerRemarks.isNullOrEmpty()){
            tv_remark.setContentText("无")
        }else{
            tv_remark.setContentText(customerRemarks)
        }

        tv_confirm.isEnabled = false
    }
}
