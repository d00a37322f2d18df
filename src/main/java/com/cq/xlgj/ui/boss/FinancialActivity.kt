/*
 * Lists orders with orderStatus "3", lets the user search them by text and confirm payment receipt
 * for each, and on opening checks for a newer app version and offers a download behind a
 * storage-permission prompt. onCreate wires the views first and then creates the loaders, so the
 * click handlers read the lateinit loaders confirmData and loadData only when tapped. A confirm
 * tap sends the orderId to Api.ConformPayment, and on success the order list is reloaded. The
 * version callback stores its VersionEntity in data, which the permission listener later reads to
 * build the download URL. The back key exits only when pressed twice within 2000 ms.
 */
package com.cq.xlgj.ui.boss

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.acp.PermissionManager
import com.cq.xlgj.acp.port.PermissionListener
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.goods.OrderListEntity
import com.cq.xlgj.entity.home.VersionEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.ui.goods.OrderDetailActivity
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.manager.AppUpdateManager
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.utils._Systems
import com.selsaza.core.widget._AlertDialog
import org.jetbrains.anko.alert
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

class FinancialActivity : BaseActivity() {

    /**
     * Time in ms of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    private var exitTime: Long = 0

    /**
     * Loader for Api.ConformPayment; it is only configured in initRequest and is sent from each
     * row's confirm button with that row's orderId.
     */
    private lateinit var confirmData: LoadData<Void>

    /**
     * Loader for the order list, reloaded by the search button and after a successful payment
     * confirmation.
     */
    private lateinit var loadData: LoadData<OrderListEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_financial)
        initView()
        initRequest()
        // The registration ID can be null or empty until push registration finishes; only a
        // non-empty ID is posted under "regId", and no listener is attached, so the reply is
        // ignored.
        JPushInterface.getRegistrationID(this).let {
            if (!it.isNullOrEmpty()) {
                LoadData<Any>(Api.BindRegId).refreshDataForMap("regId" to JPushInterface.getRegistrationID(this))
            }
        }
    }

    /**
     * The version check and the order list are sent at once, while the confirm loader is only
     * prepared for later row taps.
     */
    private fun initRequest() {
        LoadData<VersionEntity>(Api.GetLatestVer, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<VersionEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity>) {
                    result.data.apply {
                        // No download file, nothing to offer
                        if (filePath.isNullOrEmpty()) return
                        // Any versionNo other than the literal "2.6.8" counts as an update,
                        // because this is a plain string comparison, not an ordering.
                        if ("2.6.8" != versionNo) {
                            this@FinancialActivity.data = this
                            if ("2.6.8" != versionNo) {
                                this@FinancialActivity.data = this
                                _AlertDialog.Builder(this@FinancialActivity).apply {
                                    setTitle(_Systems.getApplicationName(this@FinancialActivity))
                                    setMessage(describe)
                                    // The dialog cannot be dismissed by back or an outside touch,
                                    // so it closes only through its buttons.
                                    setCancelable(false)

                                    // Tapping download asks for storage permission, and the
                                    // download itself starts in storagePermission's onGranted.
                                    // When isUpgrade is "1" the dialog also closes and a cancel
                                    // button is offered; otherwise the dialog stays up with only
                                    // the download button.
                                    setOkButton("下载") { i, _ ->
                                        storagePermission.checkPermission(this@FinancialActivity, "文件存储权限", "示例商城需要获取您的【文件存储权限】", "取消", "确定")
                                        if ("1" == this@FinancialActivity.data.isUpgrade)
                                            i.dismiss()
                                    }
                                    if ("1" == this@FinancialActivity.data.isUpgrade) {
                                        setCancelTextColor(resources.getColor(R.color.font_gray))
                                        setCancelButton("取消") { dialog, _ ->
                                            dialog.dismiss()
                                        }
                                    }
                                    show()
                                }
                            }
                        }
                    }
                }
            })
            // With no arguments this sends the version request right away.
            refreshDataForMap()
        }
        LoadData<Void>(Api.ConformPayment, this).apply {
            confirmData = this
            _setOnLoadingListener(object : SimpleRequestListener<Void>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                    // On success the whole list is reloaded, which replaces the row that the
                    // confirm tap already removed locally.
                    showToast("确认成功")
                    loadData._reLoadData(true)
                }
            })
        }

        LoadData<OrderListEntity>(Api.GetOrderList, this).apply {
            loadData = this
            // SimpleRefreshListener binds this loader's results to the recycler view.
            _setOnLoadingListener(SimpleRefreshListener(findViewById<RecyclerView>(R.id.recyclerView), this))
            // Status "3" filters the list, and the search handler repeats it so search results
            // stay within that status.
            refreshDataForMap("orderStatus" to "3")
        }

    }

    /**
     * Set only when an update is found and read by onGranted, which can only run after the
     * download button in that dialog is tapped.
     */
    private lateinit var data: VersionEntity

    /**
     * Created with the activity, before onCreate, and tied to request code
     * REQUEST_PERMISSION_STORAGE. Every refusal path shows the same toast. A grant downloads from
     * BASE_HOST plus filePath and passes isUpgrade == "1" as the downloader's flag.
     */
    private val storagePermission = PermissionManager(arrayOf(permission.WRITE_EXTERNAL_STORAGE), REQUEST_PERMISSION_STORAGE, object : PermissionListener() {
        override fun onGranted(isDefault: Boolean) {
            AppUpdateManager.downloadApk(this@FinancialActivity, Constant.BASE_HOST + data.filePath, data.isUpgrade == "1")
        }

        override fun onDenied(permissions: Array<out String>) {
            showToast("缺少权限，不能继续使用")
        }

        override fun onNegativeButtonForGranted(requestCode: Int) {
            showToast("缺少权限，不能继续使用")
        }

        override fun onNegativeButtonForRationale(requestCode: Int) {
            showToast("缺少权限，不能继续使用")
        }

        override fun onPositiveButtonForRationale(requestCode: Int) {
            // Opens the system app-details screen for this package, where the user can grant the
            // permission by hand; Uri.fromParts yields "package:" followed by the package name.
            startActivityForResult(Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", packageName, null)
            }, REQUEST_PERMISSION_STORAGE)
        }
    })

    /**
     * Only results for the storage request code are forwarded to the manager, so it can call
     * onGranted or onDenied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_PERMISSION_STORAGE -> {
                storagePermission.onRequestPermissionsResult(requestCode, grantResults)
            }
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            val name = findViewById<EditText>(R.id.edit_name).text.toString()
            // Blank input, including whitespace only, reloads the unfiltered status-3 list;
            // otherwise the text is sent as paramStr.
            if (name.isBlank())
                loadData.refreshDataForMap("orderStatus" to "3")
            else
                loadData.refreshDataForMap("paramStr" to name, "orderStatus" to "3")
        }

        // The title-bar action asks for confirmation before logging out through
        // UserInfoManger.exit.
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener {
            alert {
                message = "确认退出登录么?"
                negativeButton(android.R.string.cancel) {}
                positiveButton(android.R.string.ok) {
                    UserInfoManger.exit(this@FinancialActivity)
                }
            }.show()
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {

            adapter = object : _BaseRecyclerAdapter<OrderListEntity.OrderItem>(R.layout.item_order) {
                @SuppressLint("SetTextI18n")
                override fun bindViewHolder(holder: _ViewHolder, position: Int, order: OrderListEntity.OrderItem) {
                    with(order) {
                        holder.getView<TextView>(R.id.tv_logistics).text = "¥$freight"
                        holder.getView<TextView>(R.id.tv_status).apply {
                            setTextColorResource(R.color.font_default)
                            text = "付款时间:$orderPayDate"
                        }
                        holder.getView<TextView>(R.id.tv_orderSn).text = "订单编号:$code"
                        holder.getView<TextView>(R.id.tv_count).text = "共" + orderItemList.size + "计"
                        holder.getView<TextView>(R.id.tv_total).text = "¥$totalPrice"
                        // Pay type "1" and "2" pick their icons, and any other value clears the
                        // image so a recycled row does not keep an earlier icon.
                        when {
                            "1" == orderPayType -> holder.getView<ImageView>(R.id.iv_payType).setImageResource(R.drawable.form_zhifubao)
                            "2" == orderPayType -> holder.getView<ImageView>(R.id.iv_payType).setImageResource(R.drawable.form_weixin)
                            else -> holder.getView<ImageView>(R.id.iv_payType).setImageDrawable(null)
                        }
                        holder.getView<RecyclerView>(R.id.recyclerView).apply {
                            // A nested list shows each goods item of this order; tapping a goods
                            // row opens the parent order's detail, with the same extras as tapping
                            // the order row.
                            adapter = object : _BaseRecyclerAdapter<OrderListEntity.X>(R.layout.item_order_goods, orderItemList) {
                                override fun bindViewHolder(vh: _ViewHolder, position: Int, item: OrderListEntity.X) {
                                    with(item) {
                                        // The per-goods total area is hidden, since the order row
                                        // shows totals itself.
                                        vh.getView<View>(R.id.layout_total).visibility = View.GONE
                                        vh.getView<ImageView>(R.id.iv_goods).let {
                                            Glide.with(it).load(goodsThumbs.toUrl()).into(it)
                                        }
                                        vh.getView<TextView>(R.id.tv_name).text = goodsName
                                        vh.getView<TextView>(R.id.tv_integral).text = "此商品返利${goodsIntegral}积分"
                                        vh.getView<TextView>(R.id.tv_price).text = "¥$goodsSalePrice"
                                        vh.getView<TextView>(R.id.tv_count).text = "×$goodsAmount"
                                        vh.rootView.setOnClickListener {
                                            startActivity<OrderDetailActivity>(
                                                    Constant.EXTRA_INDEX to 2,
                                                    Constant.EXTRA_ID to order.orderId
                                            )
                                        }
                                    }
                                }

                            }
                        }
                        holder.getView<TextView>(R.id.tv_button).text = "确认收款"
                        holder.getView<TextView>(R.id.tv_button).setOnClickListener {
                            alert {
                                message = "确认已收款么?"
                                negativeButton(android.R.string.cancel) {}
                                positiveButton(android.R.string.ok) {
                                    // The confirm request is sent and the row is removed at once,
                                    // without waiting for the server reply; success then reloads
                                    // the list.
                                    confirmData.refreshDataForMap("orderId" to orderId)
                                    _removeItemToUpdate(position)
                                }
                            }.show()
                        }
                        holder.rootView.setOnClickListener {
                            startActivity<OrderDetailActivity>(
                                    Constant.EXTRA_INDEX to 2,
                                    Constant.EXTRA_ID to orderId
                            )
                        }
                    }
                }
            }

        }
    }

    override fun onBackPressed() {
        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 gives a
        // gap of 1500 ms, which is not above 2000, so the app exits. A press at 12500 instead
        // would show the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {  // System.currentTimeMillis()无论何时调用，肯定大于2000
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")   // Toast 提示用户
        } else {
            // Exit goes through SystemExitManager with false; the meaning of that flag is defined
            // there.
            SystemExitManager.exitSystem(false)
        }
    }

    companion object {
        /**
         * Shared by the runtime permission request and the settings screen launched from the
         * rationale dialog.
         */
        private const val REQUEST_PERMISSION_STORAGE = 2057
    }
}
