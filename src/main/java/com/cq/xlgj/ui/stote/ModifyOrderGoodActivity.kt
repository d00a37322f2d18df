/*
 * Shows one line item of an order and lets the user change its quantity, then submits the change.
 * onCreate reads the order id, order code and item from the intent, and the quantity starts from
 * the item's stored amount. The minus button, the plus button and a numeric dialog all write
 * goodNum and then recompute the shown total as unit price times quantity. Confirm sends the order
 * id, goods id, order item id, quantity and an optional remark through submitData. On success it
 * shows a toast and closes.
 */
package com.cq.xlgj.ui.stote

import android.app.AlertDialog
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.goods.OrderDetailEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toFixDouble
import com.cq.xlgj.widget.OrderDetailItemView
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import org.jetbrains.anko.dip

class ModifyOrderGoodActivity : BaseActivity() {

    /**
     * Assigned in initRequest. The confirm click is its only reader, and a click can only arrive
     * after onCreate has run all three init calls.
     */
    private lateinit var submitData: LoadData<Void>
    private lateinit var orderId: String
    private lateinit var orderCode: String
    private lateinit var goodBean: OrderDetailEntity.Item
    /**
     * Current quantity being edited. The three edit paths each write it and then refresh the total
     * and count views.
     */
    var goodNum: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_modify_order_goods)

        this.orderId = intent.getStringExtra("orderId")
        this.orderCode = intent.getStringExtra("orderCode")
        // The cast throws if the extra is missing or is not an OrderDetailEntity.Item.
        this.goodBean = intent.getSerializableExtra("goodBean") as OrderDetailEntity.Item
        this.goodNum = goodBean.goodsAmount

        // initView reads goodBean and goodNum, so the fields above must be set first.
        initView()
        initListener()
        initRequest()
    }

    private fun initRequest() {
        this.submitData = LoadData(Api.AddOrderGoods,this)
        this.submitData._setOnLoadingListener(object : SimpleRequestListener<Void>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast("修改商品成功")
                finish()
            }
        })
    }

    private fun initListener() {

        findViewById<TextView>(R.id.tv_reduce).setOnClickListener {
            // Clamped at 1: pressing minus at 1 gives 0, which is reset to 1.
            this.goodNum -= 1
            if (this.goodNum <= 0) {
                this.goodNum = 1
            }

            // The total is the parsed unit price times the quantity, e.g. "12.5" and 3 give 37.5.
            findViewById<OrderDetailItemView>(R.id.tv_total_price).setContentText((goodBean.goodsSalePrice.toFixDouble() * this.goodNum).toString())
            findViewById<TextView>(R.id.tv_num).text = (this.goodNum).toString()
        }

        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            // There is no upper bound on this path.
            this.goodNum += 1
            findViewById<OrderDetailItemView>(R.id.tv_total_price).setContentText((goodBean.goodsSalePrice.toFixDouble() * this.goodNum).toString())
            findViewById<TextView>(R.id.tv_num).text = (this.goodNum).toString()
        }

        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {

            val et_reason: EditText = findViewById<EditText>(R.id.et_reason)
            // The remark is sent only when the field has text. Otherwise the same four parameters
            // go without "remarks".
            if (et_reason.text.isNullOrEmpty()) {
                submitData.refreshDataForMap(
                        "orderId" to orderId,
                        "goodsId" to goodBean.goodsId,
                        "amount" to goodNum,
                        "orderItemId" to goodBean.orderItemId)
            } else {
                submitData.refreshDataForMap(
                        "orderId" to orderId,
                        "goodsId" to goodBean.goodsId,
                        "amount" to goodNum,
                        "orderItemId" to goodBean.orderItemId,
                        "remarks" to et_reason.text)
            }
        }

        findViewById<TextView>(R.id.tv_num).setOnClickListener {
            // The dialog field is prefilled with the current quantity and opens a number keyboard.
            val editText = EditText(this).apply {
                hint = "请输入数量"
                val padding = dip(10)
                setPadding(padding, padding, padding, padding)
                inputType = EditorInfo.TYPE_CLASS_NUMBER
                setText("$goodNum")
            }

            AlertDialog.Builder(this).setTitle("修改数量").setView(editText)
                    .setPositiveButton("确定") { dialog, which ->

                        val num = editText.text.toString()
                        // Empty input closes the dialog and leaves the quantity and views
                        // unchanged.
                        if (num.isEmpty()) {
                            return@setPositiveButton
                        }
                        // Text that does not parse as an Int (e.g. too many digits) is ignored as
                        // well. This path does not clamp to 1, so 0 is kept.
                        this.goodNum = num.toIntOrNull() ?: return@setPositiveButton

                        findViewById<TextView>(R.id.tv_num).text = "${this.goodNum}"
                        findViewById<OrderDetailItemView>(R.id.tv_total_price).setContentText((goodBean.goodsSalePrice.toFixDouble() * this.goodNum).toString())

                    }.setNegativeButton("取消", null).create().show()
        }

    }

    private fun initView() {
        // The code is shown in brackets before the name, e.g. "[A01]Apple".
        findViewById<OrderDetailItemView>(R.id.tv_goodName).setContentText("[${goodBean.goodsCode}]${goodBean.goodsName}")
        findViewById<OrderDetailItemView>(R.id.tv_goodCode).setContentText(goodBean.goodsCode)
        findViewById<OrderDetailItemView>(R.id.tv_price).setContentText(goodBean.goodsSalePrice)
        findViewById<OrderDetailItemView>(R.id.tv_order_code).setContentText(orderCode)
        findViewById<OrderDetailItemView>(R.id.tv_total_price).setContentText((goodBean.goodsSalePrice.toFixDouble() * this.goodNum).toString())
        findViewById<TextView>(R.id.tv_num).text = (this.goodNum).toString()
    }

}
