/*
 * Shows one order's details, fetched by order id, and offers the action its status allows: cancel,
 * pay, confirm receipt or comment. onCreate reads the id from the intent, and initRequest builds
 * three requests. The detail request fires at once, and its completion calls initView to fill the
 * screen and wire the action button. The cancel and confirm-receipt requests are assigned before
 * the detail load starts, so the button handlers can always use them. A successful cancel, confirm,
 * rating or WeChat payment (seen through a static flag in onResume) sets RESULT_OK and closes the
 * screen.
 */
package com.selsaza.xlgo.ui.goods

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cq.xlgj.wxapi.WXPayEntryActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.SimpleLoadingHelper
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Span
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.goods.OrderDetailEntity
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.ui.common.PhotoViewActivity
import com.selsaza.xlgo.utils.refreshDataForMap
import com.selsaza.xlgo.utils.toFixDouble
import com.selsaza.xlgo.utils.toUrl
import com.selsaza.xlgo.widget.PayDialog
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class OrderDetailActivity : BaseActivity() {
    /**
     * Created in initView, so it exists only after the detail has loaded; only the pay button in
     * status "2" uses it.
     */
    private lateinit var payDialog: PayDialog
    private lateinit var cancelData: LoadData<Void>
    private lateinit var takeData: LoadData<Void>
    /**
     * Taken from the intent; sent as the "orderId" parameter of all three requests and passed on
     * to OrderCommentActivity.
     */
    private lateinit var orderId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)

        val id = intent?.getStringExtra(Constant.EXTRA_ID)
        // A missing Constant.EXTRA_ID extra makes the !! throw here, before any request, so
        // callers must always pass the order id.
        orderId = id!!
        initRequest()
    }

    private fun initRequest() {
        // Cancel and confirm-receipt completions act the same way: toast the server message,
        // report RESULT_OK to the starting activity and finish.
        cancelData = LoadData<Void>(Api.CancelOrder, this)
        cancelData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        takeData = LoadData<Void>(Api.ConformArrived, this)
        takeData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        val loadData = LoadData<OrderDetailEntity>(Api.GetOrderInfo, this)
        // The helper gets the ScrollView layout_context and this loadData; initView runs from
        // __onComplete with the parsed entity.
        loadData._setOnLoadingListener(object : SimpleLoadingHelper<Api, OrderDetailEntity>(findViewById<ScrollView>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<OrderDetailEntity>) {
                initView(result.data)
            }
        })
        // Sending the map with the "orderId" key is what starts the detail load.
        loadData.refreshDataForMap("orderId" to orderId)
    }

    /**
     * Runs when the detail request completes. It maps orderStatus to a status image, a label and
     * an optional action button, then fills the address, goods list, price summary and timeline
     * text.
     */
    fun initView(data: OrderDetailEntity) {
        payDialog = PayDialog(this)

        // Statuses are compared as strings, and "345" is grouped with "3", "4" and "5". An
        // unlisted status leaves the status views and the tools bar as the layout defines them.
        when (data.orderStatus) {
            "1" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_1)
                findViewById<TextView>(R.id.tv_status).text = "待接单"

                // layout_tools is made visible only for statuses 1, 2, 3/4/5/345 and 7; the other
                // branches never touch it.
                findViewById<RelativeLayout>(R.id.layout_tools).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_confirm).text = "取消订单"
                findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                    alert {
                        message = "确认取消订单么?"
                        positiveButton(android.R.string.ok, {
                            // Sends the cancel request only after confirmation; its listener then
                            // finishes the activity.
                            cancelData.refreshDataForMap("orderId" to orderId)
                        })
                        negativeButton(android.R.string.cancel, {})
                    }.show()

                }
            }
            "2" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_2)
                findViewById<TextView>(R.id.tv_status).text = "待支付"

                findViewById<RelativeLayout>(R.id.layout_tools).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_confirm).text = "去付款"
                findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                    // Pays with data.orderId and data.totalPrice from the entity, not the intent
                    // id; success comes back through the flag checked in onResume.
                    payDialog.showPayList(data.orderId, data.totalPrice)
                }
            }
            "3", "4", "5", "345" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_5)
                findViewById<TextView>(R.id.tv_status).text = "待收货"

                findViewById<RelativeLayout>(R.id.layout_tools).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_confirm).text = "确认收货"
                findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                    alert {
                        message = "确认收货么?"
                        positiveButton(android.R.string.ok, {
                            takeData.refreshDataForMap("orderId" to orderId)
                        })
                        negativeButton(android.R.string.cancel, {})
                    }.show()
                }
            }
            "6" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status)
                findViewById<TextView>(R.id.tv_status).text = "已送达"
            }
            "7" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_4)
                findViewById<TextView>(R.id.tv_status).text = "待评价"

                findViewById<RelativeLayout>(R.id.layout_tools).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_confirm).text = "去评价"
                findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                    // Opens the comment screen for this order with request code 4242.
                    startActivityForResult<OrderCommentActivity>(4242, Constant.EXTRA_ID to orderId)
                }
            }
            "8" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_1)
                findViewById<TextView>(R.id.tv_status).text = "门店退回"
            }
            "9" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_4)
                findViewById<TextView>(R.id.tv_status).text = "已完成"
            }
            "100" -> {
                findViewById<TextView>(R.id.tv_status).text = "已取消"
            }
        }

        // Receiver name and phone are joined by a single space.
        findViewById<TextView>(R.id.tv_name).text = "${data.receiverName} ${data.receiverTel}"
        findViewById<TextView>(R.id.tv_address).text = data.receiverAddress
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OrderDetailEntity.Item>(R.layout.item_order_goods, data.list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderDetailEntity.Item) {
                Glide.with(holder.getView<ImageView>(R.id.iv_goods)).load(s.goodsThumbs.toUrl()).into(holder.getView<ImageView>(R.id.iv_goods))
                holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                holder.getView<TextView>(R.id.tv_price).text = "¥${s.goodsSalePrice}"
                holder.getView<TextView>(R.id.tv_integral).text = "此商品返利${s.goodsIntegral}积分"
                holder.getView<TextView>(R.id.tv_totalCount).text = "共${s.goodsAmount}件"
                // The line total is goodsSalePrice passed through toFixDouble times goodsAmount,
                // to two decimals: a price of "12.1" and an amount of "3" gives ¥36.30.
                holder.getView<TextView>(R.id.tv_total).text = "¥${_Doubles.format(s.goodsSalePrice.toFixDouble() * s.goodsAmount.toDouble(), 2, true)}"
                holder.rootView.setOnClickListener {
                    // Tapping any goods row opens that item's detail page by goodsId.
                    startActivity<GoodsDetailActivity>(Constant.EXTRA_ID to s.goodsId)
                }
            }
        }
        findViewById<TextView>(R.id.tv_goodsTotal).text = "¥${data.marketPrice}"
        // A freight that converts to exactly 0.0 shows the no-freight text instead of "¥0".
        findViewById<TextView>(R.id.tv_logistics).text = if ((data.freight.toFixDouble()) != 0.0) "¥${data.freight}" else "无物流费用"
        findViewById<TextView>(R.id.tv_active).text = "¥${data.discountFee}"

        // Shows totalPrice when it is non-null, otherwise actualPrice.
        findViewById<TextView>(R.id.tv_orderTotal).text = "¥${data.totalPrice ?: data.actualPrice}"
        findViewById<TextView>(R.id.tv_integral).text = "¥${data.integralFees}"
        // Assigning text here replaces anything from an earlier initView call. The following
        // appends add lines in a fixed order, and each timestamp line appears only when its date
        // is non-null.
        findViewById<TextView>(R.id.tv_orderMessage).text = "获得积分:\t\t${data.getIntegrals}\n"
        findViewById<TextView>(R.id.tv_orderMessage).append("订单编号:\t\t${data.code}\n")
        if (data.createDate != null) findViewById<TextView>(R.id.tv_orderMessage).append("创建时间:\t\t${data.createDate}\n")
        if (data.conformDate != null) findViewById<TextView>(R.id.tv_orderMessage).append("接单时间:\t\t${data.conformDate}\n")
        if (data.payDate != null) findViewById<TextView>(R.id.tv_orderMessage).append("付款时间:\t\t${data.payDate}\n")
        if (data.sendDate != null) findViewById<TextView>(R.id.tv_orderMessage).append("发货时间:\t\t${data.sendDate}\n")
        // A second status check adds the last line. Statuses 6 to 9 get the arrival time, and
        // statuses 3/4/5/345 get the expected delivery time when it is non-empty.
        when (data.orderStatus) {
            "6", "7", "8", "9" -> {
                if (data.arriveDate != null) {
                    val span = _Span.newSpan("送达时间:\t\t${data.arriveDate}")
                    // The gray, 12-size "view delivery pictures" suffix is added only when
                    // deliveryPictures is non-empty. Tapping it opens PhotoViewActivity with those
                    // pictures.
                    if (!(data.deliveryPictures.isNullOrEmpty())) {
                        span.append("  (查看送货图片)").setTextColor(Color.GRAY).setTextSize(12).setOnClickListener(findViewById<TextView>(R.id.tv_orderMessage),
                                View.OnClickListener {
                                    startActivity<PhotoViewActivity>(Constant.EXTRA_DATA to data.deliveryPictures)
                                })
                    }
                    // The trailing "\n" is appended to the span before build, so the arrival line
                    // ends like the plain-text lines above it.
                    findViewById<TextView>(R.id.tv_orderMessage).append(span.append("\n").build())

                }
            }
            "3", "4", "5", "345" -> {
                if (!(data.distributionDate.isNullOrEmpty())) findViewById<TextView>(R.id.tv_orderMessage).append("预计送达时间:\t\t${data.distributionDate}\n")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is static and shared with WXPayEntryActivity. It is cleared before finishing so
        // one payment success is acted on only once.
        if (WXPayEntryActivity.isPaySuccess) {
            WXPayEntryActivity.isPaySuccess = false
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A submitted rating (4242) closes this screen too, so the list shows the new status.
        if (resultCode == Activity.RESULT_OK && requestCode == 4242) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
