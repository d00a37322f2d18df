/*
 * Hosts a store screen with three bottom tabs and checks for an app update on start. onCreate
 * builds the tabs, requests the latest version, and sends the push registration ID when one
 * exists. If the server reports a different version with a download path, a non-cancelable dialog
 * offers the download. The download runs through the storagePermission manager, whose grant
 * callback reads the version stored in data. Tab clicks swap fragments inside R.id.content by
 * showing and hiding them, and a second back press within two seconds exits.
 */
package com.cq.xlgj.ui.stote

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.acp.PermissionManager
import com.cq.xlgj.acp.port.PermissionListener
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.home.VersionEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.refreshDataForMap
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.manager.AppUpdateManager
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems
import com.selsaza.core.widget._AlertDialog
import com.selsaza.core.widget.view._RadioButton

/**
 * currentFragment tracks the visible tab; only the order-progress fragment is created up front,
 * the other two on first click.
 */
class StoreActivity : BaseActivity() {
    private val orderProgressFragment: OrderProgressFragment = OrderProgressFragment()
    private var storeNewsFragment: StoreNewsFragment? = null
    private var storeMineFragment: StoreMineFragment? = null
    private var currentFragment: Fragment? = null

    /**
     * Assigned only when a newer version dialog is built, so the storagePermission callbacks must
     * not run before that happens.
     */
    private lateinit var data: VersionEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store)

        initView()
        initRequest()
        // The registration ID is sent only when non-empty, and it is read again for the request
        // value.
        if (!(JPushInterface.getRegistrationID(this).isNullOrEmpty())) {
            refreshDataForMap(
                LoadData<Any>(Api.BindRegId),
                "regId" to JPushInterface.getRegistrationID(this)
            )
        }
    }


    private fun initRequest() {
        // Passing the activity to LoadData ties the version request to this screen; the result
        // arrives in onLoadComplete below.
        val loadData = LoadData<VersionEntity>(Api.GetLatestVer, this@StoreActivity)
        loadData._setOnLoadingListener(object : SimpleRequestListener<VersionEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<VersionEntity>
            ) {
                val versionEntity = result.data
                val filePath = versionEntity.filePath
                // No dialog appears unless both checks pass: filePath must be present, and
                // versionNo must differ from the literal "2.6.8". Any other value, even a lower
                // one, counts as an update.
                if (!filePath.isNullOrEmpty()) {
                    if ("2.6.8" != versionEntity.versionNo) {
                        // The entity is kept in the field because the permission callbacks run
                        // later and build the download URL from it.
                        data = versionEntity
                        val builder = _AlertDialog.Builder(this@StoreActivity)
                        builder.setTitle(_Systems.getApplicationName(this@StoreActivity))
                            .setMessage(data.describe)
                            .setCancelable(false)
                            .setOkButton("下载") { dialog, which ->
                                storagePermission.checkPermission(
                                    this@StoreActivity,
                                    "文件存储权限",
                                    "西乐购需要获取您的【文件存储权限】",
                                    "取消", "确定"
                                )
                                // The dialog is non-cancelable, so when isUpgrade is not "1"
                                // pressing download leaves it open. In that case no cancel button
                                // is added either.
                                if ("1" == data.isUpgrade) {
                                    dialog.dismiss()
                                }
                            }
                        if ("1" == data.isUpgrade) {
                            builder.setCancelTextColor(resources.getColor(R.color.font_gray))
                            builder.setCancelButton("取消") { dialog, which -> dialog.dismiss() }
                        }
                        builder.show()
                    }
                }
            }
        })
        refreshDataForMap(loadData)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are forwarded only for this screen's storage request code, so other requests
        // never reach the permission manager.
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            storagePermission.onRequestPermissionsResult(requestCode, grantResults)
        }
    }

    /**
     * 存储权限
     */
    private val storagePermission = PermissionManager(
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        REQUEST_PERMISSION_STORAGE,
        object : PermissionListener() {
            override fun onDenied(permissions: Array<out String>) {
                showToast("缺少权限，不能继续使用")
            }

            override fun onGranted(isDefault: Boolean) {
                // The URL is Constant.BASE_HOST plus the server-relative filePath. The last
                // argument is true only when isUpgrade is exactly "1".
                AppUpdateManager.downloadApk(
                    this@StoreActivity,
                    Constant.BASE_HOST + data.filePath,
                    "1" == data.isUpgrade
                )
            }

            override fun onPositiveButtonForRationale(requestCode: Int) {//拒绝权限后弹框再打开
                startActivityForResult(Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // Inside apply, data resolves to the Intent's data property, not the
                    // activity's VersionEntity field, so the field is left unchanged.
                    data = Uri.fromParts("package", packageName, null)
                }, REQUEST_PERMISSION_STORAGE)
            }

            override fun onNegativeButtonForGranted(requestCode: Int) {
                showToast("缺少权限，不能继续使用")
            }

            override fun onNegativeButtonForRationale(requestCode: Int) {
                showToast("缺少权限，不能继续使用")
            }
        })


    private fun initView() {
        findViewById<_RadioButton>(R.id.tab_order_progress).setOnClickListener(this)
        findViewById<_RadioButton>(R.id.tab_store_news).setOnClickListener(this)
        findViewById<_RadioButton>(R.id.tab_store_mine).setOnClickListener(this)

        // The programmatic click must happen first. The other two tabs call
        // hide(currentFragment!!), and with both references null their early return would compare
        // null to null.
        findViewById<_RadioButton>(R.id.tab_order_progress).performClick()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_order_progress -> {
                // Re-selecting the visible tab returns before any transaction is built.
                if (currentFragment === orderProgressFragment) return
                val transaction = supportFragmentManager.beginTransaction()
                when {
                    currentFragment != null -> transaction.show(orderProgressFragment)
                        .hide(
                            currentFragment!!
                        )
                    else -> transaction.replace(R.id.content, orderProgressFragment)
                }
                // commitAllowingStateLoss lets the switch commit even after the state has been
                // saved, at the cost of that change possibly not being restored.
                transaction.commitAllowingStateLoss()
                currentFragment = orderProgressFragment
            }

            R.id.tab_store_news -> {
                if (currentFragment === storeNewsFragment) return
                when {
                    // On the first visit the fragment is added and the current one hidden in a
                    // single transaction. Later visits only toggle visibility.
                    storeNewsFragment == null -> {
                        storeNewsFragment = StoreNewsFragment()
                        supportFragmentManager.beginTransaction()
                            .add(R.id.content, storeNewsFragment!!)
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                    }
                    else -> {
                        supportFragmentManager.beginTransaction()
                            .show(storeNewsFragment!!)
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                    }
                }
                currentFragment = storeNewsFragment
            }
            R.id.tab_store_mine -> {
                if (currentFragment === storeMineFragment) return
                when {
                    storeMineFragment == null -> {
                        storeMineFragment = StoreMineFragment()
                        supportFragmentManager.beginTransaction()
                            .add(R.id.content, storeMineFragment!!)
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                    }
                    else -> {
                        supportFragmentManager.beginTransaction()
                            .show(storeMineFragment!!)
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                    }
                }
                currentFragment = storeMineFragment
            }
        }
    }

    /**
     * Starting at 0 makes the first press always exceed the window. Example: a press at t sets
     * exitTime to t, and a second press at t+1500 gives 1500 ≤ 2000 and exits.
     */
    private var exitTime = 0L
    override fun onBackPressed() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            SystemExitManager.exitSystem(false)
        }
    }

    companion object {
        private const val REQUEST_PERMISSION_STORAGE = 0x0809

    }

}
