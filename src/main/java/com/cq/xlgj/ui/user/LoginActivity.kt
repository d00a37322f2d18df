/*
 * Handles sign-in by validating the phone and password fields and posting them through a LoadData
 * request for Api.Login. On success it stores the returned user, initializes JPush, opens a screen
 * chosen by the user's type and binds the push registration ID. initRequest must run in onCreate
 * before any click, because onClick uses the lateinit loginData it creates. The listener hides the
 * warning text when a request starts and shows it again only when an error carries a result.
 */
package com.cq.xlgj.ui.user

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.cq.xlgj.AppApplication
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.user.LoginEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.ui.boss.DriverActivity
import com.cq.xlgj.ui.boss.FinancialActivity
import com.cq.xlgj.ui.boss.FinancialStatementsActivity
import com.cq.xlgj.ui.stote.StoreActivity
import com.cq.xlgj.utils.MLog
import com.cq.xlgj.utils.isPhoneNumber
import com.cq.xlgj.utils.refreshDataForMap
import com.google.gson.Gson
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                val pwd = findViewById<EditText>(R.id.edit_pwd).text.toString()
                // The agreement checkbox is checked first, so while it is unchecked no field
                // errors are shown. The remaining checks run in order and stop at the first
                // failure; for example, phone "123" passes the blank test but fails isPhoneNumber.
                if (!findViewById<CheckBox>(R.id.state).isChecked) {
                    showToast("请同意用户隐私协议")
                } else when {
                    phone.isBlank() -> showToast("登录帐号不能为空")
                    !phone.isPhoneNumber() -> showToast("请输入正确的登录账号")
                    // Only emptiness is tested here, so a password made of spaces is sent as
                    // typed.
                    pwd.isEmpty() -> showToast("请输入登录密码")
                    else -> {
                        loginData.refreshDataForMap(
                            "mobile" to phone,
                            "password" to pwd
                        )
                    }
                }
            }
            R.id.tv_register -> {
                startActivity<RegisterActivity>()
            }
            R.id.tv_forcePwd -> {
                startActivity<FindPwdActivity>()
            }
            R.id.tv_state ->
                startActivity(Intent(this@LoginActivity, StateActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initView()
        initRequest()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(
            this
        )
        findViewById<TextView>(R.id.tv_forcePwd).setOnClickListener(
            this
        )
        findViewById<TextView>(R.id.tv_register).setOnClickListener(
            this
        )
        findViewById<TextView>(R.id.tv_state).setOnClickListener(
            this
        )
        // Html.fromHtml renders the font tag, so the agreement title appears in red.
        findViewById<TextView>(R.id.tv_state).text =
            Html.fromHtml("点击登录即表示您已阅读并同意<font color=red>《西乐购用户隐私条例》</font>。如您不同意上述协议的任何条款，您应立即停止登录及使用本软件及服务。")
    }

    /**
     * Created in initRequest; refreshDataForMap on it sends the mobile and password as request
     * parameters.
     */
    private lateinit var loginData: LoadData<LoginEntity>

    private fun initRequest() {
        loginData = LoadData(Api.Login, this)
        loginData._setOnLoadingListener(object : SimpleRequestListener<LoginEntity>() {
            override fun onLoadStart(api: Api, request: HttpRequest) {
                findViewById<TextView>(R.id.tv_warn).visibility = View.INVISIBLE
            }

            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<LoginEntity>
            ) {
                // The user is stored before the role check, so it stays set even when the role is
                // rejected below.
                UserInfoManger.user = result.data
                MLog.e(Gson().toJson(result))
                //jpush
                JPushInterface.init(AppApplication.app)
                JPushInterface.setDebugMode(false)
                // open the home screen for the user's role
                when (result.data.userType) {
                    "1" -> startActivity<FinancialStatementsActivity>()
                    "2" -> startActivity<DriverActivity>()
                    "3" -> startActivity<AddressSelectActivity>()
                    "4" -> startActivity<FinancialActivity>()
                    "5" -> startActivity<AddressSelectActivity>()
                    "6" -> startActivity<StoreActivity>()
                    else -> {
                        // An unknown type returns before the registration bind and finish, so the
                        // login screen stays open. Types 3 and 5 both lead to
                        // AddressSelectActivity.
                        showToast("该用户角色未定义")
                        return
                    }
                }
                // The registration ID is bound only when JPush already has a non-empty one, and it
                // is read again to build the request.
                if (!JPushInterface.getRegistrationID(this@LoginActivity)
                        .isNullOrEmpty()
                ) {
                    LoadData<Any>(Api.BindRegId).refreshDataForMap("regId" to JPushInterface.getRegistrationID(this@LoginActivity))
                }
                // Finishing after starting the role screen removes login from the back stack, so
                // pressing back from that screen does not return here.
                finish()
            }

            override fun onLoadError(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<LoginEntity>?,
                flag: Boolean,
                msg: String?
            ) {
                // The warning is shown only when the error comes with a result; otherwise nothing
                // is displayed here.
                result?.let {
                    findViewById<TextView>(R.id.tv_warn)
                        .visibility = View.VISIBLE
                }
            }
        })
    }
}
