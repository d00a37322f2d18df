/*
 * Shows the boss home screen: a list of four sales-report entries that open WebActivity, a logout
 * action, and a double-press exit on back. On creation it binds the push registration ID to the
 * server and requests the latest version info. When the returned version differs from the
 * hard-coded string, it stores that entity in data and shows an update dialog. Tapping download
 * runs the storage permission check, whose grant callback downloads the APK using data, so data is
 * assigned before that callback can fire. Permission results arrive in onRequestPermissionsResult
 * and are forwarded to the manager by request code.
 */
package com.cq.xlgj.ui.boss

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.acp.PermissionManager
import com.cq.xlgj.acp.port.PermissionListener
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.home.VersionEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.ui.common.WebActivity
import com.cq.xlgj.utils.refreshDataForMap
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.manager.AppUpdateManager
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems
import com.selsaza.core.widget._AlertDialog

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class FinancialStatementsActivity : BaseActivity() {


    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always fall outside the window.
     */
    private var exitTime: Long = 0
    /**
     * Set only in the version callback before the update dialog appears; reading it before that
     * would throw.
     */
    lateinit var data: VersionEntity
    /**
     * Handles the storage permission needed to save the downloaded APK; its request code must
     * match the one routed in onRequestPermissionsResult.
     */
    val storagePermission = PermissionManager(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), REQUEST_PERMISSION_STORAGE, object : PermissionListener() {
        override fun onGranted(isDefault: Boolean) {
            // The download URL is the host constant plus the server-relative filePath; the flag
            // passed is true only when isUpgrade equals "1".
            AppUpdateManager.downloadApk(this@FinancialStatementsActivity, Constant.BASE_HOST + data.filePath, data.isUpgrade == "1")
        }

        override fun onDenied(permissions: Array<out String>) {
            showToast("缺少权限，不能继续使用")
        }

        override fun onPositiveButtonForRationale(requestCode: Int) {
            // Opens this app's system settings page so the user can grant the permission by hand,
            // reusing the storage request code.
            startActivityForResult(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", packageName, null)), REQUEST_PERMISSION_STORAGE);
        }

        override fun onNegativeButtonForRationale(requestCode: Int) {
            showToast("缺少权限，不能继续使用")
        }

        override fun onNegativeButtonForGranted(requestCode: Int) {
            showToast("缺少权限，不能继续使用")

        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boss)
        initView()
        initRequest()
        //绑定推送设备
        if (JPushInterface.getRegistrationID(this)?.isNotEmpty() == true) {
            LoadData<Any>(Api.BindRegId).refreshDataForMap("regId" to JPushInterface.getRegistrationID(this))
        }
    }

    private fun initRequest() {
        val loadData = LoadData<VersionEntity>(Api.GetLatestVer, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<VersionEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity>) {
                val data = result.data
                // A null or empty filePath means there is nothing to download, so no dialog is
                // shown.
                if (data.filePath.isNullOrEmpty()) {
                    return
                }
                //判断是否更新
                if ("2.6.8" != data.versionNo) {
                    this@FinancialStatementsActivity.data = data
                    if ("2.6.8" != data.versionNo) {
                        this@FinancialStatementsActivity.data = data
                        //更新提示框
                        _AlertDialog.Builder(this@FinancialStatementsActivity)
                                .setTitle(_Systems.getApplicationName(this@FinancialStatementsActivity))
                                .setMessage(this@FinancialStatementsActivity.data.describe)
                                .setCancelable(false)
                                .setOkButton("下载", DialogInterface.OnClickListener { dialog, which ->
                                    storagePermission.checkPermission(this@FinancialStatementsActivity, "文件存储权限", "西乐购需要获取您的【文件存储权限】", "取消", "确定")
                                    // When isUpgrade is "1" the dialog is dismissed right after
                                    // the permission check starts.
                                    if (this@FinancialStatementsActivity.data.isUpgrade == "1") {
                                        dialog.dismiss()
                                    }
                                }).apply {
                                    // The cancel button is added only in the isUpgrade "1" case.
                                    if (this@FinancialStatementsActivity.data.isUpgrade == "1") {
                                        setCancelTextColor(resources.getColor(R.color.font_gray))
                                        setCancelButton("取消", DialogInterface.OnClickListener { dialog, which ->
                                            dialog.dismiss()
                                        })
                                    }

                                }.show()
                    }
                }
            }


        })
        loadData.refreshDataForMap()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the storage request code is handled here; other codes reach the superclass alone.
        when (requestCode) {
            REQUEST_PERMISSION_STORAGE -> {
                //存储权限回调
                storagePermission.onRequestPermissionsResult(requestCode, grantResults)
            }
        }
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).adapter = (object : _BaseRecyclerAdapter<String>(R.layout.item_boss, arrayListOf("分店销售报表", "大类销售报表", "类别销售报表", "商品销售报表")) {
            // Indexed by the same position as the title list, so both lists must keep the same
            // length and order; position 2 maps "类别销售报表" to TABLE_brandSlist.
            val values = arrayListOf(WebActivity.TABLE_officeSlist, WebActivity.TABLE_categorySlist, WebActivity.TABLE_brandSlist, WebActivity.TABLE_goodsSlist)

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
                holder.getView<TextView>(R.id.tv_title).text = s

                holder.rootView.setOnClickListener {
                    startActivity<WebActivity>(
                            Constant.EXTRA_INDEX to values[position],
                            Constant.EXTRA_DATA to s)
                }
            }

        })
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener { _ ->
            alert {
                message = "确认退出登录么?"
                negativeButton(android.R.string.cancel) {}
                positiveButton(android.R.string.ok) { UserInfoManger.exit(this@FinancialStatementsActivity) }
            }.show()
        }
    }


    override fun onBackPressed() {
        // Example: a press at t=10000 sets exitTime and shows the hint; a second press at 11500
        // gives 1500, not over 2000, so the app exits, while one at 12500 restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            SystemExitManager.exitSystem(false)
        }
    }

    companion object {
        /**
         * Shared by the runtime permission request and the settings screen launch.
         */
        private const val REQUEST_PERMISSION_STORAGE = 2057
    }
}
