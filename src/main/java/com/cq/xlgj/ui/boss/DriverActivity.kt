/*
 * Shows a searchable, refreshable list of orders fetched from Api.GetOrderList with an orderStatus
 * of 5, and also runs a version check and push-ID binding at startup. onCreate calls initView
 * first, which installs the adapters and click listeners that read loadData, and then initRequest,
 * which assigns loadData; the listeners read it only when tapped, after it is set. A newer server
 * version leads through a dialog, then storagePermission, then AppUpdateManager.downloadApk. The
 * version callback stores the response in data, which the permission listener reads later. Each
 * order row nests its own goods RecyclerView, and finished photo uploads reload the list through
 * onActivityResult.
 */
package com.cq.xlgj.ui.boss

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.cq.xlgj.utils.DisplayUtil
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.jude.easyrecyclerview.decoration.DividerDecoration
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.manager.AppUpdateManager
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.utils._Systems
import com.selsaza.core.widget._AlertDialog

import kotlinx.android.synthetic.main.activity_driver.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class DriverActivity : BaseActivity() {
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet.
     */
    private var exitTime: Long = 0
    private lateinit var loadData: LoadData<OrderListEntity>
    /**
     * Set only in the version callback when an update dialog is shown; the storage permission
     * listener reads it, so a download can only start after that assignment.
     */
    private lateinit var data: VersionEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver)

        initView()
        initRequest()

        //极光推送
        if (!JPushInterface.getRegistrationID(this).isNullOrEmpty())
            // The JPush registration ID is sent to Api.BindRegId only when it is non-empty;
            // otherwise nothing is bound during this creation.
            refreshDataForMap(LoadData<Any>(Api.BindRegId), "regId" to JPushInterface.getRegistrationID(this))
    }

    private fun initView() {

        recyclerView.adapter = object : _BaseRecyclerAdapter<OrderListEntity.OrderItem>(R.layout.item_deriverorder) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderListEntity.OrderItem) {
                holder.getView<TextView>(R.id.tv_orderSn).text = "订单编号:${s.code}"
                holder.getView<TextView>(R.id.tv_status).text = "已付款"
                holder.getView<TextView>(R.id.tv_logistics).text = "¥${s.freight}"
                holder.getView<TextView>(R.id.tv_count).text = "共${s.orderItemList.size}计"
                holder.getView<TextView>(R.id.tv_total).text = "¥${s.totalPrice}"
                holder.getView<TextView>(R.id.tv_button).text = "提交照片"
                holder.getView<TextView>(R.id.tv_receiverName).text = "收货人：${s.receiverName}"
                holder.getView<TextView>(R.id.tv_receiverTel).text = s.receiverTel
                holder.getView<TextView>(R.id.tv_receiverAddress).text = "收货地址：${s.receiverAddress}"
                holder.getView<TextView>(R.id.tv_receiverTel).setOnClickListener {
                    // Without CALL_PHONE the tap only requests it with code 10001 and dials
                    // nothing; onRequestPermissionsResult ignores that code, so the user must tap
                    // again once it is granted.
                    if (ContextCompat.checkSelfPermission(this@DriverActivity, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(this@DriverActivity, arrayOf(android.Manifest.permission.CALL_PHONE), 10001)
                    else {
                        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:${s.receiverTel}"))
                        startActivity(intent)
                    }
                }

                // Rows are recycled, so the divider is added only while the nested list has none;
                // adding it on every bind would stack one more 8 dp gap each time.
                if (holder.getView<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) {
                    val dividerDecoration = DividerDecoration(resources.getColor(R.color.white), DisplayUtil.dip2px(this@DriverActivity, 8f))//dividerHeight -> px
                    holder.getView<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerDecoration)
                }

                val vAdapter = object : _BaseRecyclerAdapter<OrderListEntity.X>(R.layout.item_driver_goods, s.orderItemList) {
                    override fun bindViewHolder(vh: _ViewHolder, position: Int, goods: OrderListEntity.X) {
                        // Three square thumbnails fill the width minus 40 dp; for example, on a
                        // 1080 px screen where 40 dp is 120 px, each side is (1080 - 120) / 3 =
                        // 320 px.
                        val w = (DisplayUtil.getDisplayWidthPixels(this@DriverActivity) - DisplayUtil.dip2px(this@DriverActivity, 40F)) / 3
                        val params = LinearLayout.LayoutParams(w, w)
                        vh.getView<ImageView>(R.id.iv_goods).layoutParams = params
                        vh.getView<ImageView>(R.id.iv_goods).let { Glide.with(it).load(toUrl(goods.goodsThumbs)).into(it) }

                        vh.rootView.setOnClickListener {
                            // A tap on any thumbnail opens the detail of the order that owns it,
                            // the same screen that a tap on the whole row opens.
                            startActivity<OrderDetailActivity>(Constant.EXTRA_INDEX to 1, Constant.EXTRA_ID to s.orderId)
                        }
                    }
                }

                holder.getView<RecyclerView>(R.id.recyclerView).adapter = vAdapter

                //如果大于等于三个商品显示更多
                if (s.orderItemList.size >= 3)
                    holder.getView<TextView>(R.id.tv_click_more).visibility = View.VISIBLE
                else
                    holder.getView<TextView>(R.id.tv_click_more).visibility = View.GONE

                holder.getView<TextView>(R.id.tv_button).setOnClickListener {
                    // Request code 11; onActivityResult does not check the code, so any RESULT_OK
                    // return reloads the list.
                    startActivityForResult<UploadPhotoActivity>(11, Constant.EXTRA_ID to s.orderId)
                }

                holder.rootView.setOnClickListener {
                    startActivity<OrderDetailActivity>(Constant.EXTRA_INDEX to 1, Constant.EXTRA_ID to s.orderId)
                }
            }
        }

        tv_titleBar_right.setOnClickListener {
            alert {
                message = "确认退出登录么?"
                negativeButton(android.R.string.cancel) {}
                // Logout runs only on the positive button; cancel just closes the dialog.
                positiveButton(android.R.string.ok) { UserInfoManger.exit(this@DriverActivity) }
            }.show()
        }

        tv_search.setOnClickListener {
            val s = edit_name.text.toString()
            // A blank query sends only the status filter, while any other text adds paramStr; both
            // pass "5" as a string, but initRequest passes the number 5.
            if (s.isNullOrBlank()) {
                refreshDataForMap(loadData, "orderStatus" to "5")
            } else
                refreshDataForMap(loadData, "paramStr" to s, "orderStatus" to "5")
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Reloads loadData after any child activity returns RESULT_OK, whether it is the photo
            // upload or the settings screen opened for storage permission.
            loadData._reLoadData(true)
        }
    }

    private fun initRequest() {

        val versionLoadData = LoadData<VersionEntity>(Api.GetLatestVer, this)
        versionLoadData._setOnLoadingListener(object : SimpleRequestListener<VersionEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity>) {
                val d = result.data

                // A response without a file path ends here, so no dialog is shown and data stays
                // unassigned.
                if (d.filePath.isNullOrEmpty())
                    return

                // The update dialog appears whenever the server version string differs from the
                // hard-coded "2.6.8", including when the server version is older.
                if ("2.6.8" != d.versionNo) {
                    data = d
                    // 手机端最新版本与服务器返回的版本不一致,则提示下载
                    val builder = _AlertDialog.Builder(this@DriverActivity)
                    builder.setTitle(_Systems.getApplicationName(this@DriverActivity))
                            .setMessage(data.describe)
                            .setCancelable(false)
                            .setOkButton("下载") { di, i ->
                                storagePermission.checkPermission(this@DriverActivity, "文件存储权限", "示例商城需要获取您的【文件存储权限】", "取消", "确定")
                                // When isUpgrade is "1", the OK tap closes the dialog and a cancel
                                // button is added below; otherwise there is no cancel button, and
                                // since the dialog is also not cancelable it stays open after OK.
                                if ("1" == data.isUpgrade)
                                    di.dismiss()
                            }

                    if ("1" == data.isUpgrade) {
                        builder.setCancelTextColor(resources.getColor(R.color.font_gray))
                        builder.setCancelButton("取消") { di, i ->
                            di.dismiss()
                        }
                    }
                    builder.show()
                }
            }
        })
        // Sent with no parameters; its listener is already attached, so the result goes to the
        // callback above.
        refreshDataForMap(versionLoadData)

        loadData = LoadData(Api.GetOrderList, this)
        loadData._setOnLoadingListener(SimpleRefreshListener(recyclerView, loadData))
        // The first load of the order list; SimpleRefreshListener ties paging and refresh to
        // recyclerView.
        refreshDataForMap(loadData, "orderStatus" to 5)
    }


    /**
     * This is built as a field initializer during construction, before onCreate, so it exists
     * before any dialog can call checkPermission.
     */
    private val storagePermission = PermissionManager(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            REQUEST_PERMISSION_STORAGE,
            object : PermissionListener() {
                override fun onGranted(isDefault: Boolean) {
                    // The APK URL is Constant.BASE_HOST joined to the server's relative filePath,
                    // and the flag passed is isUpgrade == "1".
                    AppUpdateManager.downloadApk(this@DriverActivity, Constant.BASE_HOST + data.filePath, data.isUpgrade == "1")
                }

                override fun onDenied(permissions: Array<out String>) {
                    showToast("缺少权限，不能继续使用")
                }

                override fun onNegativeButtonForGranted(requestCode: Int) {
                    showToast("缺少权限，不能继续使用")
                }

                override fun onPositiveButtonForRationale(requestCode: Int) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts("package", this@DriverActivity.packageName, null)
                    // Opens this app's system settings page with the storage request code; the
                    // result lands in onActivityResult, not in onRequestPermissionsResult.
                    this@DriverActivity.startActivityForResult(intent, REQUEST_PERMISSION_STORAGE)
                }

                override fun onNegativeButtonForRationale(requestCode: Int) {
                    showToast("缺少权限，不能继续使用")
                }
            }
    )

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only storage results are forwarded to the manager; results for code 10001 fall through
        // unhandled.
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            storagePermission.onRequestPermissionsResult(requestCode, grantResults)
        }
    }

    override fun onBackPressed() {
        // The first press, or any press more than 2000 ms after the last one, only records the
        // time and shows a hint; for example, presses at 10000 and 11500 ms are 1500 ms apart, so
        // the second one exits.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            SystemExitManager.exitSystem(false)
        }
    }

    companion object {
        /**
         * 请求权限的请求码
         */
        private const val REQUEST_PERMISSION_STORAGE = 0x809
    }
}
