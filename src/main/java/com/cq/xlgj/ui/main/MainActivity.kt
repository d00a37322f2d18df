/*
 * Runs the app's main screen: a four-tab bar that swaps fragments in one container by hiding and
 * showing them, plus a set of network loads started once at creation. onCreate builds the layout,
 * selects the home tab and then starts loaders for the latest version, the cart contents, the
 * unread message count and, for one user type only, a VIP check. unReadCount feeds the badge; it
 * is reloaded on every resume and after a successful ModifyNumEvent. The version loader stores its
 * result in data, which the download button and storagePermission's grant callback both read
 * later.
 */
package com.cq.xlgj.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.view.View
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.acp.PermissionManager
import com.cq.xlgj.acp.port.PermissionListener
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.CustUnDoNoEntity
import com.cq.xlgj.entity.ModifyNumEvent
import com.cq.xlgj.entity.goods.GoodsItem
import com.cq.xlgj.entity.home.VersionEntity
import com.cq.xlgj.entity.home.VipCheckEntity
import com.cq.xlgj.entity.user.ShopCarEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.widget.LevelDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.manager.AppUpdateManager
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems
import com.selsaza.core.widget._AlertDialog
import com.selsaza.core.widget.view._RadioButton
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One onClick handles all four tab buttons; the view id picks the branch.
 */
class MainActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * The same code is handed to PermissionManager and to the settings intent, and
         * onRequestPermissionsResult forwards only results that carry it.
         */
        private const val REQUEST_PERMISSION_STORAGE = 2057
    }

    /**
     * Set only inside the version callback after its checks pass; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: VersionEntity

    /**
     * Starts at 0, so the first back press always fails the 2000 ms check and only shows the
     * toast.
     */
    private var exitTime: Long = 0L

    private var unReadCount: Int = 0

    /**
     * Held as a field so that onResume and the EventBus handler can reload the same loader.
     */
    private lateinit var messageNoData: LoadData<CustUnDoNoEntity>
    /**
     * Home is created up front; the other tabs are created on first selection, so null means "not
     * yet added to the container".
     */
    private var homeFragment: HomeFragment = HomeFragment()
    private var messageFragmentNew: MessageFragmentNew? = null
    private var carFragment: CarFragment? = null
    private var mineFragment: MineFragment? = null
    /**
     * Null only until the first home click, which initView triggers; the other tab branches use
     * currentFragment!! and depend on that.
     */
    private var currentFragment: Fragment? = null

    private lateinit var checkVipData: LoadData<VipCheckEntity>


    @SuppressLint("ObsoleteSdkInt")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and above the layout draws under a transparent status bar that uses dark
        // icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option;
            //设置状态栏背景色
            window.statusBarColor = Color.TRANSPARENT;
        }
        // setContentView must come first because initView looks up the tab buttons by id.
        setContentView(R.layout.activity_main)
        initView()
        initRequest()

        // Needed for ModifyNumSuccess to receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initRequest() {
        val latestVerLoader = LoadData<VersionEntity>(Api.GetLatestVer, this)
        latestVerLoader._setOnLoadingListener(object : SimpleRequestListener<VersionEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity>) {
                val versionEntity = result.data
                // No file path means there is nothing to download, so no dialog appears.
                if (versionEntity.filePath == null || versionEntity.filePath!!.isEmpty()) return
                // This is an exact string match, not an ordering, so any other versionNo,
                // including a lower one, still shows the dialog.
                if ("2.6.8" == versionEntity.versionNo) return
                data = result.data
                val builder = _AlertDialog.Builder(this@MainActivity)
                // The dialog is not cancelable. Download starts the permission check, and it
                // closes the dialog only when isUpgrade is "1".
                builder.setTitle(_Systems.getApplicationName(this@MainActivity)).setMessage(data.describe).setCancelable(false)
                        .setOkButton("下载") { dialog, _ ->
                            storagePermission.checkPermission(this@MainActivity, "文件存储权限",
                                    "示例商城需要获取您的【文件存储权限】", "取消", "确定")
                            if ("1" == data.isUpgrade) dialog.dismiss()
                        }
                // The cancel button exists only when isUpgrade is "1"; in every other case the
                // download button is the only way to act on the dialog.
                if ("1" == data.isUpgrade) {
                    builder.setCancelTextColor(resources.getColor(R.color.font_gray))
                    builder.setCancelButton("取消") { dialog, _ -> dialog.dismiss() }
                }
                builder.show()
            }
        })
        refreshDataForMap(latestVerLoader)

        val shopCartLoader = LoadData<ShopCarEntity>(Api.GetShopcartList, this)
        shopCartLoader._setOnLoadingListener(object : SimpleRequestListener<ShopCarEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<ShopCarEntity>) {
                // Clearing first drops items no longer in the server list. The map is keyed by
                // goodsId, so a duplicate id keeps the last entry, and a null list leaves the map
                // empty.
                UserInfoManger.shop.clear()
                result.data.list?.forEach {
                    UserInfoManger.shop[it.goodsId] = GoodsItem(it.goodsId, it.goodsAmount, it.goodsSalePrice, it.id)
                }
            }
        })
        refreshDataForMap(shopCartLoader)

        messageNoData = LoadData(Api.GetCustUnDoNo, this)
        messageNoData._setOnLoadingListener(object : SimpleRequestListener<CustUnDoNoEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CustUnDoNoEntity>) {
                unReadCount = result.data.totalNum
                // Passing 0 redraws the badge without subtracting anything.
                setReadMessage(0)
            }
        })
        refreshDataForMap(messageNoData)

        checkVipData = LoadData(Api.CheckVipShow, this)
        checkVipData._setOnLoadingListener(object : SimpleRequestListener<VipCheckEntity>() {
            @SuppressLint("CheckResult")
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VipCheckEntity>) {
                if ("0" == result.data.isShow) {
                    LevelDialog(this@MainActivity).show()
                }
            }
        })
        // No request is made when there is no user or when userType is not "5". When the request
        // does run, isShow "0" opens LevelDialog.
        if ("5" == UserInfoManger.user?.userType) refreshDataForMap(checkVipData)

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            storagePermission.onRequestPermissionsResult(requestCode, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        // This also runs on the first resume, so the count is requested twice at start-up.
        refreshDataForMap(messageNoData)
    }

    private fun initView() {
        findViewById<_RadioButton>(R.id.tab_home).setOnClickListener(this)
        findViewById<_RadioButton>(R.id.tab_about).setOnClickListener(this)
        findViewById<_RadioButton>(R.id.tab_car).setOnClickListener(this)
        findViewById<_RadioButton>(R.id.tab_mine).setOnClickListener(this)
        // This goes through onClick with currentFragment still null, which takes the replace path
        // in the home branch.
        findViewById<_RadioButton>(R.id.tab_home).performClick()
    }

    /**
     * num is subtracted from the count. For example, a count of 5 with num 2 shows "3", and num 5
     * brings it to 0, which hides the badge; negative totals are hidden too.
     */
    fun setReadMessage(num: Int) {
        unReadCount -= num
        if (unReadCount > 0) {
            tv_messageCount.visibility = View.VISIBLE
            tv_messageCount.text = unReadCount.toString()
        } else
            tv_messageCount.visibility = View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_about -> { // 消息
                // Tapping the active tab does nothing.
                if (currentFragment == messageFragmentNew) return
                if (messageFragmentNew == null) {
                    messageFragmentNew = MessageFragmentNew()
                    // A fragment is added on its first visit and only shown on later ones, so
                    // hidden tabs stay attached and keep their state; commitAllowingStateLoss lets
                    // the commit go through even after the state has been saved.
                    supportFragmentManager.beginTransaction().add(R.id.content, messageFragmentNew!!)
                            .hide(currentFragment!!).commitAllowingStateLoss()
                } else supportFragmentManager.beginTransaction().show(messageFragmentNew!!)
                        .hide(currentFragment!!).commitAllowingStateLoss()
                currentFragment = messageFragmentNew
            }
            R.id.tab_car -> { // 购物车
                if (currentFragment == carFragment) return
                if (carFragment == null) {
                    carFragment = CarFragment()
                    supportFragmentManager.beginTransaction().add(R.id.content, carFragment!!)
                            .hide(currentFragment!!).commitAllowingStateLoss()
                } else
                    supportFragmentManager.beginTransaction().show(carFragment!!)
                            .hide(currentFragment!!).commitAllowingStateLoss()
                currentFragment = carFragment
                // The cart reloads each time the tab is entered from another tab.
                carFragment?.refreshData()
            }
            R.id.tab_home -> { // 首页
                if (currentFragment == homeFragment) return
                val transaction = supportFragmentManager.beginTransaction()
                // The first call finds no current fragment and uses replace; later calls show home
                // and hide whichever tab was active.
                if (currentFragment != null) transaction.show(homeFragment).hide(currentFragment!!) else transaction.replace(R.id.content, homeFragment)
                transaction.commitAllowingStateLoss()
                currentFragment = homeFragment
            }
            R.id.tab_mine -> { // 我的
                if (currentFragment == mineFragment) return
                if (mineFragment == null) {
                    mineFragment = MineFragment()
                    supportFragmentManager.beginTransaction().add(R.id.content, mineFragment!!)
                            .hide(currentFragment!!).commitAllowingStateLoss()
                } else supportFragmentManager.beginTransaction().show(mineFragment!!)
                        .hide(currentFragment!!).commitAllowingStateLoss()
                currentFragment = mineFragment
            }
        }
    }

    override fun onBackPressed() {
        val currentTimeMillis = System.currentTimeMillis()
        // Example: with exitTime 10000, a press at 11500 (1500 ms later) exits, while a press at
        // 12500 shows the toast again and resets exitTime.
        if (currentTimeMillis - exitTime > 2000) {
            exitTime = currentTimeMillis
            showToast("再次点击退出")
        } else
            SystemExitManager.exitSystem(false)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing extra defaults to 0 (home), a null intent gives null, and any index other than
        // 0–3 matches no branch, so the tab stays as it is.
        val index = intent?.getIntExtra(Constant.EXTRA_INDEX, 0)
        when (index) {
            0 -> findViewById<_RadioButton>(R.id.tab_home).performClick()
            1 -> findViewById<_RadioButton>(R.id.tab_about).performClick()
            2 -> findViewById<_RadioButton>(R.id.tab_car).performClick()
            3 -> findViewById<_RadioButton>(R.id.tab_mine).performClick()
        }
    }

    /**
     * Built as a property initializer, so it exists before onCreate and before any dialog can call
     * checkPermission.
     */
    val storagePermission = PermissionManager(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_PERMISSION_STORAGE, object : PermissionListener() {
        override fun onDenied(permissions: Array<out String>) {
            showToast("缺少权限，不能继续使用")
        }

        override fun onGranted(isDefault: Boolean) {
            // The download URL is BASE_HOST joined to filePath; this relies on data having been
            // set by the version callback.
            AppUpdateManager.showSimpleUpdateDialog(this@MainActivity, Constant.BASE_HOST + data.filePath, data.describe, "1" == data.isUpgrade)
        }

        override fun onPositiveButtonForRationale(requestCode: Int) {
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // Inside apply, data resolves to the Intent's own data property, not the
                // activity's VersionEntity field.
                data = Uri.fromParts("package", packageName, null)
            }
            // This opens the app's system settings page so the user can grant the permission by
            // hand.
            startActivityForResult(intent, REQUEST_PERMISSION_STORAGE)
        }

        override fun onNegativeButtonForRationale(requestCode: Int) {
            showToast("缺少权限，不能继续使用")
        }

        override fun onNegativeButtonForGranted(requestCode: Int) {
            showToast("缺少权限，不能继续使用")
        }
    })

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ModifyNumSuccess(event: ModifyNumEvent) {
        // Only the exact message "Success" triggers a reload of the unread count.
        if (event.message == "Success")
            refreshDataForMap(messageNoData)
    }

    /**
     * Because super is not called, view and fragment state are not written into outState, so a
     * recreated activity rebuilds its tabs from initView.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Instance state is deliberately not saved
    }

}
