/*
 * Shows one order's details, fetched by the id in the launching intent, and offers the one action
 * that fits the order's status and the screen's mode. onCreate reads the id and mode, then
 * initRequest builds three action loaders and starts the detail request, whose completion hands
 * the entity to initView. initView fills the status header, the action button, the goods list, the
 * fee lines and a growing order-message text. A successful action, a payment flagged by
 * WXPayEntryActivity, or an OK result from the photo upload or rating screen sets RESULT_OK and
 * closes the screen.
 */
package com.cq.xlgj.ui.goods

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cq.xlgj.Constant.EXTRA_DATA
import com.cq.xlgj.Constant.EXTRA_ID
import com.cq.xlgj.Constant.EXTRA_INDEX
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.goods.OrderDetailEntity
import com.cq.xlgj.entity.goods.OrderDetailEntity.Item
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.ui.boss.UploadPhotoActivity
import com.cq.xlgj.ui.common.PhotoViewActivity
import com.cq.xlgj.utils.Utils
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toFixDouble
import com.cq.xlgj.utils.toUrl
import com.cq.xlgj.widget.PayDialog
import com.cq.xlgj.wxapi.WXPayEntryActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.SimpleLoadingHelper
import com.selsaza.core.utils._Span
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class OrderDetailActivity : BaseActivity() {

    /**
     * These action loaders are created in initRequest before the detail request starts, so the
     * buttons wired in initView always find them initialized.
     */
    private lateinit var cancelData: LoadData<Void>
    private lateinit var takeData: LoadData<Void>
    private lateinit var confirmData: LoadData<Void>
    /**
     * The order id from EXTRA_ID is reused as the orderId parameter of every request and is passed
     * to the upload and rating screens.
     */
    private lateinit var orderId: String
    /**
     * This dialog is built anew on each initView call, and only the pay button for status 2 uses
     * it.
     */
    private lateinit var payDialog: PayDialog
    /**
     * Mode chooses the button offered. Only mode 0, the default, shows buttons for statuses 1, 2
     * and 7. For the receiving statuses, 0, 1 and 2 pick confirm receipt, photo upload or confirm
     * payment, and any other value shows no button.
     */
    private var mode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        // The launching intent must carry EXTRA_ID; without it the !! throws and the screen fails
        // to start.
        orderId = intent?.getStringExtra(EXTRA_ID)!!
        mode = intent?.getIntExtra(EXTRA_INDEX, 0) ?: 0
        // This must run after the id and mode are read, since every request it builds sends
        // orderId.
        initRequest()
    }

    private fun initRequest() {

        cancelData = LoadData(Api.CancelOrder, this)
        // All three action listeners behave alike: they show the server's message, report
        // RESULT_OK to the caller and close this screen.
        cancelData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        confirmData = LoadData(Api.ConformPayment, this)
        confirmData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        takeData = LoadData(Api.ConformArrived, this)
        takeData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        // The detail loader is local, and its helper is given the scroll container. Only the
        // completion callback is overridden, and it hands the entity to initView.
        val data = LoadData<OrderDetailEntity>(Api.GetOrderInfo, this)
        data._setOnLoadingListener(object : SimpleLoadingHelper<Api, OrderDetailEntity>(findViewById<NestedScrollView>(R.id.layout_context), data) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<OrderDetailEntity>) {
                initView(result.data)
            }
        })

        // This starts the detail fetch with orderId as the only parameter; nothing on screen is
        // filled until it completes.
        data.refreshDataForMap("orderId" to orderId)
    }

    /**
     * The status label, icon and button are set first, then the fixed fields. After that the
     * order-message lines are appended in a fixed order: integral, order number, the dates, and
     * finally the arrival or expected-delivery line.
     */
    fun initView(data: OrderDetailEntity) {
        payDialog = PayDialog(this)

        // Statuses 3, 4, 5 and 345 share this helper, and what the bottom button does depends on
        // mode.
        fun showReceiving() {
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_5)
            findViewById<TextView>(R.id.tv_status).text = "待收货"
            when (mode) {
                0 -> {
                    findViewById<RelativeLayout>(R.id.layout_tools).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_confirm).apply {
                        text = "确认收货"
                        setOnClickListener { _ ->
                            alert {
                                message = "确认收货么?"
                                positiveButton(android.R.string.ok) {
                                    // On OK, this asks the server to mark the order received; the
                                    // screen closes in takeData's listener.
                                    takeData.refreshDataForMap("orderId" to orderId)
                                }
                                negativeButton(android.R.string.cancel) {}
                            }.show()
                        }
                    }
                }
                1 -> {
                    findViewById<RelativeLayout>(R.id.layout_tools).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_confirm).apply {
                        text = "提交照片"
                        // The photo upload opens with request code 11, and onActivityResult closes
                        // this screen when it returns RESULT_OK.
                        setOnClickListener { _ ->
                            startActivityForResult<UploadPhotoActivity>(11, EXTRA_ID to orderId)
                        }
                    }
                }
                2 -> {
                    findViewById<RelativeLayout>(R.id.layout_tools).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_confirm).apply {
                        text = "确认收款"
                        setOnClickListener { _ ->
                            alert {
                                message = "确认收款么?"
                                positiveButton(android.R.string.ok) {
                                    // This confirms the payment was collected, and confirmData's
                                    // listener then closes the screen.
                                    confirmData.refreshDataForMap("orderId" to orderId)
                                }
                                negativeButton(android.R.string.cancel) {}
                            }.show()
                        }
                    }
                }
            }
        }

        // The arrival line is added only when arriveDate is non-null. If there are delivery
        // pictures, a gray, smaller tappable note is appended that opens the photo viewer.
        fun showArrival() {
            //送达时间
            data.arriveDate?.let { date ->
                val build = _Span.newSpan("送达时间:\t\t$date")
                if (data.deliveryPictures.isNullOrEmpty().not()) {
                    build.append("  (查看送货图片)").setTextColor(Color.GRAY).setTextSize(12).setOnClickListener(findViewById<TextView>(R.id.tv_orderMessage)) {
                        // The comma-separated picture list is passed with '|' separators, so
                        // "a.jpg,b.jpg" becomes "a.jpg|b.jpg".
                        startActivity<PhotoViewActivity>(EXTRA_DATA to data.deliveryPictures.replace(",", "|"))
                    }
                }
                // This appends rather than sets, so the arrival line lands after the dates already
                // written.
                findViewById<TextView>(R.id.tv_orderMessage)
                        .append(build.append("\n").build())
            }
        }

        when {
            // A status matching none of these branches leaves the icon, label and button bar as
            // the layout defines them, and status 100 sets only the label.
            data.orderStatus.equals("1") -> { //待确认

                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_1)
                findViewById<TextView>(R.id.tv_status).text = "待确认"

                if (mode == 0){
                    findViewById<RelativeLayout>(R.id.layout_tools).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_confirm).apply {
                        text = "取消订单"
                        setOnClickListener { _ ->
                            alert {
                                message = "确认取消订单么?"
                                positiveButton(android.R.string.ok) {
                                    // Cancellation goes through cancelData, whose listener closes
                                    // the screen.
                                    cancelData.refreshDataForMap("orderId" to orderId)
                                }
                                negativeButton(android.R.string.cancel) {}
                            }.show()
                        }
                    }
                }
            }
            data.orderStatus.equals("2") -> { //待支付
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_2)
                findViewById<TextView>(R.id.tv_status).text = "待支付"

                if (mode == 0){
                    findViewById<RelativeLayout>(R.id.layout_tools).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_confirm).apply {
                        text = "去付款"
                        // The pay list receives the entity's orderId and totalPrice, not the id
                        // read from the intent.
                        setOnClickListener { _ ->
                            //跳转 付款方式列表
                            payDialog.showPayList(data.orderId, data.totalPrice)
                        }
                    }
                }
            }
            // The combined code 345 is handled exactly like 3, 4 and 5.
            data.orderStatus.equals("345") || //待收货
            data.orderStatus.equals("3") ||
            data.orderStatus.equals("4") ||
            data.orderStatus.equals("5") -> {
                showReceiving()
            }
            data.orderStatus.equals("6") -> { //已送达
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status)
                findViewById<TextView>(R.id.tv_status).text = "已送达"
            }
            data.orderStatus.equals("7") -> { //待评价
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_4)
                findViewById<TextView>(R.id.tv_status).text = "待评价"
                if (mode == 0) {
                    findViewById<RelativeLayout>(R.id.layout_tools).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_confirm).apply {
                        text = "去评价"
                        // Rating uses request code 4242, which onActivityResult also treats as
                        // closing on success.
                        setOnClickListener { _ ->
                            startActivityForResult<OrderCommentActivity>(4242, EXTRA_ID to orderId)
                        }
                    }
                }
            }
            data.orderStatus.equals("8") -> { //门店退回
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_1)
                findViewById<TextView>(R.id.tv_status).text = "门店退回"
            }
            data.orderStatus.equals("9") -> { //已完成
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.order_status_4)
                findViewById<TextView>(R.id.tv_status).text = "已完成"
            }
            data.orderStatus.equals("100") -> { //已取消
                findViewById<TextView>(R.id.tv_status).text = "已取消"
            }
        }
        //订单信息
        findViewById<TextView>(R.id.tv_name).text = "${data.receiverName} ${data.receiverTel}"
        findViewById<TextView>(R.id.tv_address).text = data.receiverAddress
        //商品列表
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<Item>(R.layout.item_order_goods, data.list) {

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: Item) {
                holder.getView<ImageView>(R.id.iv_goods).let {
                    // The thumbnail path goes through toUrl before Glide loads it into the item
                    // image.
                    Glide.with(it).load(item.goodsThumbs.toUrl()).into(it)
                }
                //商品名称
                holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                //商品单价
                holder.getView<TextView>(R.id.tv_price).text = "¥${item.goodsSalePrice}"
                val user = UserInfoManger.user
                // User type "5" hides the per-item integral. A null user makes the comparison
                // false, so the integral is shown.
                if (user?.userType.equals("5")) {
                    holder.getView<TextView>(R.id.tv_integral).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_integral).visibility = View.VISIBLE
                    //积分
                    holder.getView<TextView>(R.id.tv_integral).text = "此商品可返利${item.goodsIntegral}积分"
                }
                //数量
                holder.getView<TextView>(R.id.tv_totalCount).text = "共${item.goodsAmount}件"
                //总价
                holder.getView<TextView>(R.id.tv_total).text = "¥${Utils.formatNumber("${item.goodsPrice.toFixDouble() * item.goodsAmount.toDouble()}")}"
                // Tapping a row opens the goods detail for that item's goodsId.
                holder.rootView.setOnClickListener { _ ->
                    startActivity<GoodsDetailActivity>(EXTRA_ID to item.goodsId)
                }
            }
        }
        val user = UserInfoManger.user
        // The same user-type rule hides the whole integral fee row.
        if (user?.userType.equals("5")) {
            findViewById<RelativeLayout>(R.id.layout_integral).visibility = View.GONE
        }
        //费用信息
        findViewById<TextView>(R.id.tv_goodsTotal).text = "¥${data.marketPrice}"
        // A freight that converts to 0.0 shows the no-freight label; any other value is shown as
        // received, not as the converted number.
        findViewById<TextView>(R.id.tv_logistics).text = if (data.freight.toFixDouble() == 0.0) "无物流费用" else "¥${data.freight}"
        findViewById<TextView>(R.id.tv_active).text = "¥${data.discountFee}"
        // Falls back to actualPrice when totalPrice is null.
        findViewById<TextView>(R.id.tv_orderTotal).text = "¥${data.totalPrice ?: data.actualPrice}"
        findViewById<TextView>(R.id.tv_integral).text = "¥${data.integralFees}"

        //订单信息
        if (UserInfoManger.user?.userType.equals("5").not()) {
            // Setting the text here replaces it. For user type 5 this is skipped, and the lines
            // below append to whatever the view already holds.
            findViewById<TextView>(R.id.tv_orderMessage).text = "获得积分:\t\t${data.getIntegrals}\n"
        }

        findViewById<TextView>(R.id.tv_orderMessage)
                .append("订单编号:\t\t${data.code}\n")

        //创建时间
        data.createDate?.let {
            findViewById<TextView>(R.id.tv_orderMessage)
                    .append("创建时间:\t\t${it}\n")
        }

        // Each date line is written only when its value is non-null, which keeps the order
        // creation, accepted, paid, shipped.
        data.conformDate?.let {
            findViewById<TextView>(R.id.tv_orderMessage)
                    .append("接单时间:\t\t${it}\n")
        }
        //支付时间
        data.payDate?.let {
            findViewById<TextView>(R.id.tv_orderMessage)
                    .append("付款时间:\t\t${it}\n")
        }

        data.sendDate?.let {
            findViewById<TextView>(R.id.tv_orderMessage)
                    .append("发货时间:\t\t${it}\n")
        }


        // This runs after the dates so the last line comes at the end. Statuses 6 to 9 show the
        // actual arrival, the receiving statuses show distributionDate if it is non-empty, and
        // others add nothing.
        when (data.orderStatus) {
            "6", //已送达
            "7", //待评价
            "8", //门店退回
            "9" //已完成
            -> {
                showArrival()
            }
            "3",
            "4",
            "5",
            "345" //待收货
            -> {
                if (data.distributionDate.isNullOrEmpty().not()) {
                    findViewById<TextView>(R.id.tv_orderMessage)
                            .append("预计送达时间:\t\t${data.distributionDate}\n")
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The flag is static on WXPayEntryActivity and is cleared before finishing, so each
        // successful payment is acted on only once.
        if (WXPayEntryActivity.isPaySuccess) {
            WXPayEntryActivity.isPaySuccess = false
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Any other request code, or a result other than RESULT_OK, leaves this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The photo upload (11) and the rating (4242) close this screen on success.
        if (resultCode == Activity.RESULT_OK && (requestCode == 11 || requestCode == 4242)) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
