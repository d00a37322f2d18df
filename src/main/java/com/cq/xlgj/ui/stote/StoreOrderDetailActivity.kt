/*
 * Shows one store order fetched from the server and lets the user act on it according to its
 * status. onCreate reads an order id or order code from the intent, then initRequest builds three
 * LoadData requests and starts the detail fetch. When the fetch completes, initView fills every
 * view, the entity is kept in data, and initGoods binds the goods list. Taps in onClick open
 * another screen for a result, dial a phone number, or post the freight. Each returned screen
 * result and each successful freight or goods-deletion request fetches the detail again by
 * orderId, so the screen is always redrawn from server data.
 */
package com.cq.xlgj.ui.stote

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.goods.OrderDetailEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.widget.OrderDetailItemView
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.SimpleLoadingHelper


import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivityForResult

class StoreOrderDetailActivity : BaseActivity() {

    /**
     * Holds the last fetched order and is assigned only inside the detail request's completion
     * callback. The return, phone and delivery clicks read it, so those actions depend on at least
     * one fetch having completed.
     */
    private lateinit var data: OrderDetailEntity
    /**
     * Detail request; it is fetched once at start and again after every freight confirmation,
     * goods deletion and returned activity result.
     */
    private lateinit var loadData: LoadData<OrderDetailEntity>
    /**
     * Posts the entered freight for the order; it carries no payload, and its completion only
     * shows a toast and triggers a detail reload.
     */
    private lateinit var confirmOrderData: LoadData<Void>
    /**
     * Unlike the other requests this one is not private, and nothing in this class starts it; when
     * it completes, the order detail is fetched again by orderId.
     */
    lateinit var deleteGoodData: LoadData<Void>

    /**
     * Either orderId or orderCode identifies the order on entry; both start empty, and initView
     * fills orderId from the response when the screen was opened by code only.
     */
    var orderId = ""
    var orderCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_order_detail)
        // The extras are optional, so both ids can stay empty; getStringExtra is still asserted
        // non-null when the key is present, so a key holding null would throw here.
        if (intent.hasExtra(Constant.EXTRA_ID)) {
            orderId = intent?.getStringExtra(Constant.EXTRA_ID)!!
        }
        if (intent.hasExtra("orderCode")) {
            orderCode = intent?.getStringExtra("orderCode")!!
        }
        // Requests must be built before the listeners are attached, because onClick uses
        // confirmOrderData and the lateinit would throw if it were not yet initialised.
        initRequest()
        initListener()
    }

    private fun initListener() {
        // The activity itself is the click handler for all seven action views, and onClick
        // dispatches on the view id.
        findViewById<TextView>(R.id.tv_add_good).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_giveaway).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_return).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm_delivery).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_customer_phone).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_consignee_phone).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_add_good -> {
                // Goods and giveaways share one add screen, told apart only by type 1 or 2. They
                // use the same request code 1005, which makes no difference because
                // onActivityResult reloads for every code.
                startActivityForResult<AddGoodsActivity>(1005, "orderId" to orderId, "type" to 1)
            }
            R.id.tv_add_giveaway -> {
                startActivityForResult<AddGoodsActivity>(1005, "orderId" to orderId, "type" to 2)
            }
            R.id.tv_return -> {
                // The return screen receives the address and customer remarks from the last
                // fetched order, so this needs data to be loaded.
                startActivityForResult<OrderReturnActivity>(1001, "orderId" to orderId, "receiverAddress" to data.receiverAddress, "customerRemarks" to data.customerRemarks)
            }
            R.id.tv_customer_phone -> {
                // Shows the number in a dialog first, and the positive button opens the dialer
                // through ACTION_DIAL with a tel: URI, which fills in the number without placing
                // the call.
                alert {
                    message = "${data.customerTel}"
                    positiveButton("拨打") {
                        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${data.customerTel}")))
                    }
                    negativeButton("取消") { }
                }.show()
            }
            R.id.tv_consignee_phone -> {
                alert {
                    message = "${data.receiverTel}"
                    positiveButton("拨打") {
                        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${data.receiverTel}")))
                    }
                    negativeButton("取消") { }
                }.show()
            }
            R.id.tv_confirm -> {
                // Freight is sent exactly as typed, with no parsing or range check, so "12.5" goes
                // to the server as the string "12.5". Only an empty field is rejected with a
                // toast, and the early return skips the request.
                var et = findViewById<EditText>(R.id.et_freight)
                var freightStr = et.text.toString()
                if (freightStr.isEmpty()) {
                    showToast("请输入运费")
                    return
                }
                confirmOrderData.refreshDataForMap("orderId" to orderId, "freight" to freightStr)
            }
            R.id.tv_confirm_delivery -> {
                // The whole order entity travels as an extra, so OrderDetailEntity must be
                // serializable or parcelable for putExtra to accept it. The result comes back
                // under code 1003 and triggers a reload.
                val intent = Intent(this, ConfirmDeliveryActivity::class.java)
                intent.putExtra("orderBean", data)
                startActivityForResult(intent, 1003)
            }
        }
    }

    private fun initRequest() {
        loadData = LoadData(Api.GetOrderInfo, this)
        // The loading helper is given the content layout and the request itself. Only the complete
        // callback is overridden, so failures are left entirely to the helper.
        loadData._setOnLoadingListener(
                object : SimpleLoadingHelper<Api, OrderDetailEntity>(findViewById<View>(R.id.layout_context), loadData) {
                    override fun __onComplete(request: HttpRequest?, result: IHttpResult<OrderDetailEntity>) {
                        // initView receives the response before the data field is assigned; it
                        // reads the parameter and never the field, so this order is safe.
                        initView(result.data)
                        data = result.data
                        initGoods(result.data)

                    }
                })
        // Chooses the lookup key: with orderId "" and orderCode "A1" the first fetch sends
        // orderCode=A1. Every later reload sends orderId, which initView has filled from the
        // response by then.
        if (orderId.length > 0) {
            loadData?.refreshDataForMap("orderId" to orderId)
        } else {
            loadData?.refreshDataForMap("orderCode" to orderCode)
        }

        confirmOrderData = LoadData(Api.AddOrderFreight, this)
        confirmOrderData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // After a successful freight post the order is reloaded, so the status branch in
                // initView redraws the screen with the new state, hiding the freight input and
                // confirm button once the status has moved past "1".
                showToast("确认订单成功")
                loadData?.refreshDataForMap("orderId" to orderId)
            }
        })

        deleteGoodData = LoadData(Api.DelOrderGoods, this)
        deleteGoodData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                loadData?.refreshDataForMap("orderId" to orderId)
            }
        })
    }

    /**
     * A new adapter is created on every load, replacing the old one; it receives the whole order
     * as well as its goods list.
     */
    private fun initGoods(data: OrderDetailEntity) {
        var recyclerView = findViewById<RecyclerView>(R.id.good_recyclerView)
        var goodsAdapter = StoreOrderDetailGoodsAdapter(this, data, R.layout.item_store_order_detail_goods, data.list)
        recyclerView.adapter = goodsAdapter
    }

    private fun initView(data: OrderDetailEntity) {
        // When the screen was opened by order code, this adopts the server's orderId so that
        // confirm, add goods, return and every reload can use the id. orderCode, by contrast, is
        // always overwritten with the server value.
        if (orderId.length == 0) {
            orderId = data.orderId
        }
        orderCode = data.code
        // Header texts combine a fixed label with the value through string templates, while the
        // two phone views show the bare number because their click handlers dial it.
        findViewById<TextView>(R.id.tv_order_id).text = "订单编号：${data.code}"
        findViewById<TextView>(R.id.tv_customer_name).text = "客户：${data.customerName}"
        findViewById<TextView>(R.id.tv_customer_phone).text = data.customerTel
        findViewById<TextView>(R.id.tv_customer_remark).text = data.customerRemarks

        findViewById<TextView>(R.id.tv_consignee_name).text = "收货人：${data.receiverName}"
        findViewById<TextView>(R.id.tv_consignee_phone).text = "${data.receiverTel}"
        findViewById<TextView>(R.id.tv_consignee_remark).text = "${data.receiverAddress}"

        // Money rows are always filled with a currency sign before the value; whether each row is
        // shown is decided later by the status branch.
        findViewById<OrderDetailItemView>(R.id.tv_marketPrice).setContentText("￥${data.marketPrice}")
        findViewById<OrderDetailItemView>(R.id.tv_discountFee).setContentText("￥${data.discountFee}")
        findViewById<OrderDetailItemView>(R.id.tv_totalPrice).setContentText("￥${data.totalPrice}")
        findViewById<OrderDetailItemView>(R.id.tv_freight).setContentText("￥${data.freight}")
        findViewById<OrderDetailItemView>(R.id.tv_actualPrice).setContentText("￥${data.actualPrice}")

        findViewById<OrderDetailItemView>(R.id.tv_createDate).setContentText(data.createDate)
        findViewById<OrderDetailItemView>(R.id.tv_conformDate).setContentText(data.conformDate)
        findViewById<OrderDetailItemView>(R.id.tv_distributionDate).setContentText(data.distributionDate)
        findViewById<OrderDetailItemView>(R.id.tv_payDate).setContentText(data.payDate)

        // Maps the numeric payment type to a label for 0 to 3; any other value, including unknown
        // future types, leaves the payment row blank instead of failing.
        val payMethod = when (data.payType) {
            0 -> {
                "未支付"
            }
            1 -> {
                "支付宝"
            }
            2 -> {
                "微信"
            }
            3 -> {
                "银行卡"
            }
            else -> {
                ""
            }
        }

        findViewById<OrderDetailItemView>(R.id.tv_payMethod).setContentText(payMethod)

        findViewById<OrderDetailItemView>(R.id.tv_usingIntegrals).setContentText(data.usingIntegrals)
        findViewById<OrderDetailItemView>(R.id.tv_getIntegrals).setContentText(data.getIntegrals)

        findViewById<OrderDetailItemView>(R.id.tv_returnDate).setContentText(data.returnDate)
        findViewById<OrderDetailItemView>(R.id.tv_returnOperator).setContentText(data.returnOperator)
        findViewById<OrderDetailItemView>(R.id.tv_returnReason).setContentText(data.returnReason)

        findViewById<OrderDetailItemView>(R.id.tv_sendDate).setContentText(data.sendDate)
        // Shows the logged-in user's name; the !! makes this throw if no user is stored in
        // UserInfoManger.
        findViewById<OrderDetailItemView>(R.id.tv_self).setContentText(UserInfoManger.user!!.name)
        findViewById<OrderDetailItemView>(R.id.tv_markiName).setContentText(data.markiName)
        findViewById<OrderDetailItemView>(R.id.tv_markiMobile).setContentText(data.markiMobile)
        // The merchant phone row gets a call icon on its right and a click listener built from
        // this activity and the current order. A new listener replaces the old one on each load,
        // so it always sees the latest order.
        findViewById<OrderDetailItemView>(R.id.tv_markiMobile).setDrawableRight(ContextCompat.getDrawable(this, R.mipmap.ic_call_phone))
        findViewById<OrderDetailItemView>(R.id.tv_markiMobile).setOnClickListener(StoreOrderDetailCallListener(this, data))

        findViewById<OrderDetailItemView>(R.id.tv_arriveDate).setContentText(data.arriveDate)
        findViewById<OrderDetailItemView>(R.id.tv_finishDate).setContentText(data.finishDate)
        findViewById<OrderDetailItemView>(R.id.tv_remarks).setContentText(data.remarks)


        // Resets every action button, the bottom bar and the picture section to hidden before the
        // status switch, so a reload after a status change never leaves buttons from the previous
        // status visible. Each branch below then turns on only what its status allows.
        findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.GONE
        findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
        findViewById<TextView>(R.id.tv_return).visibility = View.GONE
        findViewById<TextView>(R.id.tv_confirm_delivery).visibility = View.GONE
        findViewById<TextView>(R.id.tv_add_good).visibility = View.GONE
        findViewById<TextView>(R.id.tv_add_giveaway).visibility = View.GONE

        findViewById<LinearLayout>(R.id.pic_layout).visibility = View.GONE

        // Delivery pictures arrive as one comma-separated string. For example, "a.jpg,b.jpg"
        // becomes a list of two URLs, and that same list is passed to the adapter twice. The
        // adapter is bound whenever the string is non-empty, but the section stays hidden unless
        // the status branch shows it.
        if (!TextUtils.isEmpty(data.deliveryPictures)) {
            val list = ArrayList<String>()
            val str = data.deliveryPictures.split(",")
            for (url in str) {
                list.add(url)
            }
            findViewById<RecyclerView>(R.id.recyclerView_deliveryPictures).adapter = StoreOrderDetailPhotoAdapter(this, list, R.layout.item_update, list)
        }


        // Status codes are compared as strings. Codes "1" to "4" set the visibility of every row
        // explicitly, while "5" to "9" and "100" touch only a few views, so the other rows keep
        // their layout defaults or whatever an earlier load set. An unlisted code leaves the
        // status label unchanged and the action buttons hidden.
        when (data.orderStatus) {
            "1" -> {
                findViewById<TextView>(R.id.tv_order_status).text = "待确认"
                // Status "1" is the only branch that offers adding goods or giveaways, confirming
                // and returning. It shows the editable freight input and hides the read-only
                // freight row, because the freight is entered at this point instead of being
                // displayed.
                findViewById<TextView>(R.id.tv_add_good).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_add_giveaway).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_return).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.freight_layout).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_freight).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_marketPrice).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_discountFee).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_totalPrice).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_actualPrice).visibility = View.VISIBLE
                findViewById<View>(R.id.view_line_1).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_createDate).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_distributionDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_payDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_payMethod).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_usingIntegrals).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_getIntegrals).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_returnDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_returnOperator).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_returnReason).visibility = View.GONE
                findViewById<View>(R.id.view_line_2).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_sendDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_self).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_markiName).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_markiMobile).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_arriveDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_finishDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_remarks).visibility = View.GONE

                findViewById<LinearLayout>(R.id.pic_layout).visibility = View.GONE

            }
            "2" -> {
                findViewById<TextView>(R.id.tv_order_status).text = "待支付"
                // In status "2" the freight has already been set, so the input is hidden and the
                // stored freight row is shown; payment and delivery details stay hidden.
                findViewById<LinearLayout>(R.id.freight_layout).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_freight).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_marketPrice).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_discountFee).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_totalPrice).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_actualPrice).visibility = View.VISIBLE
                findViewById<View>(R.id.view_line_1).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_createDate).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_distributionDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_payDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_payMethod).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_usingIntegrals).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_getIntegrals).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_returnDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_returnOperator).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_returnReason).visibility = View.GONE
                findViewById<View>(R.id.view_line_2).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_sendDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_self).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_markiName).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_markiMobile).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_arriveDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_finishDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_remarks).visibility = View.GONE

                findViewById<LinearLayout>(R.id.pic_layout).visibility = View.GONE
            }
            "3" -> {
                findViewById<TextView>(R.id.tv_order_status).text = "待收货"
                findViewById<LinearLayout>(R.id.freight_layout).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_freight).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_marketPrice).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_discountFee).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_totalPrice).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_actualPrice).visibility = View.VISIBLE
                findViewById<View>(R.id.view_line_1).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_createDate).visibility = View.VISIBLE
                // Status "3" also shows the distribution date, payment date and payment method,
                // with no action buttons.
                findViewById<OrderDetailItemView>(R.id.tv_distributionDate).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_payDate).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_payMethod).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_usingIntegrals).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_getIntegrals).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_returnDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_returnOperator).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_returnReason).visibility = View.GONE
                findViewById<View>(R.id.view_line_2).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_sendDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_self).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_markiName).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_markiMobile).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_arriveDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_finishDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_remarks).visibility = View.GONE
                findViewById<LinearLayout>(R.id.pic_layout).visibility = View.GONE
            }
            "4" -> {
                findViewById<TextView>(R.id.tv_order_status).text = "可发货"
                // Status "4" is the only branch that shows the delivery confirmation button; it
                // opens ConfirmDeliveryActivity with the full order.
                findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_confirm_delivery).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.freight_layout).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_freight).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_marketPrice).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_discountFee).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_totalPrice).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_actualPrice).visibility = View.VISIBLE
                findViewById<View>(R.id.view_line_1).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_createDate).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_distributionDate).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_payDate).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_payMethod).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_usingIntegrals).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_getIntegrals).visibility = View.VISIBLE
                findViewById<OrderDetailItemView>(R.id.tv_returnDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_returnOperator).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_returnReason).visibility = View.GONE
                findViewById<View>(R.id.view_line_2).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_sendDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_self).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_markiName).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_markiMobile).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_arriveDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_finishDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_remarks).visibility = View.GONE
                findViewById<LinearLayout>(R.id.pic_layout).visibility = View.GONE
            }
            "5" -> {
                findViewById<TextView>(R.id.tv_order_status).text = "已发货"
                findViewById<LinearLayout>(R.id.freight_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.pic_layout).visibility = View.GONE
                // Status "5" hides only the creation, return and finish dates along with the
                // freight input and pictures; every other row keeps its current visibility.
                findViewById<OrderDetailItemView>(R.id.tv_createDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_returnDate).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_finishDate).visibility = View.GONE
            }
            "6" -> {
                findViewById<TextView>(R.id.tv_order_status).text = "已送达"
                findViewById<LinearLayout>(R.id.freight_layout).visibility = View.GONE
                // Statuses "6" to "9" show the picture section only when delivery pictures exist.
                // isNullOrEmpty and TextUtils.isEmpty give the same result for null or "".
                if (data.deliveryPictures.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.pic_layout).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.pic_layout).visibility = View.VISIBLE
                }
            }
            "7" -> {
                findViewById<TextView>(R.id.tv_order_status).text = "待评价"
                findViewById<LinearLayout>(R.id.freight_layout).visibility = View.GONE
                if (TextUtils.isEmpty(data.deliveryPictures)) {
                    findViewById<LinearLayout>(R.id.pic_layout).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.pic_layout).visibility = View.VISIBLE
                }

            }
            "8" -> {
                findViewById<TextView>(R.id.tv_order_status).text = "门店退回"
                findViewById<LinearLayout>(R.id.freight_layout).visibility = View.GONE
                if (TextUtils.isEmpty(data.deliveryPictures)) {
                    findViewById<LinearLayout>(R.id.pic_layout).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.pic_layout).visibility = View.VISIBLE
                }

            }
            "9" -> {
                findViewById<TextView>(R.id.tv_order_status).text = "已完成"
                findViewById<LinearLayout>(R.id.freight_layout).visibility = View.GONE
                if (TextUtils.isEmpty(data.deliveryPictures)) {
                    findViewById<LinearLayout>(R.id.pic_layout).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.pic_layout).visibility = View.VISIBLE
                }

            }
            "100" -> {
                findViewById<TextView>(R.id.tv_order_status).text = "已取消"
                findViewById<LinearLayout>(R.id.freight_layout).visibility = View.GONE
                findViewById<OrderDetailItemView>(R.id.tv_self).visibility = View.GONE
                findViewById<View>(R.id.view_line_2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.pic_layout).visibility = View.GONE
                // For cancelled orders the freight row appears only if a freight value was
                // recorded, because an order can be cancelled before any freight was entered.
                if (TextUtils.isEmpty(data.freight)) {
                    findViewById<OrderDetailItemView>(R.id.tv_freight).visibility = View.GONE
                } else {
                    findViewById<OrderDetailItemView>(R.id.tv_freight).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Every returning child screen triggers a reload by orderId, whatever the request code or
     * result, including a cancel. The redraw therefore always reflects the server state after
     * add-goods, return or delivery confirmation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loadData?.refreshDataForMap("orderId" to orderId)
    }
}
