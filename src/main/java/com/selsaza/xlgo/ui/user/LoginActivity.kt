/*
 * Signs a user in with phone and password, then opens a home screen chosen by the returned role.
 * Clicks on the three buttons reach onClick, and a valid confirm click sends the fields through
 * loginData. Its listener hides the warning when a request starts, stores the user and routes on
 * success, and shows the warning on a failed response. initRequest runs in onCreate, so loginData
 * is set before any click.
 */
package com.selsaza.xlgo.ui.user

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.user.LoginEntity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.ui.boss.DriverActivity
import com.selsaza.xlgo.ui.boss.FinancialActivity
import com.selsaza.xlgo.ui.boss.FinancialStatementsActivity
import com.selsaza.xlgo.utils.refreshDataForMap

import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {
    /**
     * Created in initRequest; onClick needs it to be set already when confirm is tapped.
     */
    private lateinit var loginData: LoadData<LoginEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initView()
        initRequest()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forcePwd).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_register).setOnClickListener(this)
    }

    private fun initRequest() {
        loginData = LoadData(Api.Login, this)
        loginData._setOnLoadingListener(object : SimpleRequestListener<LoginEntity>() {
            override fun onLoadStart(api: Api, request: HttpRequest) {
                // Reset on every attempt so a warning from an earlier failure does not linger.
                findViewById<TextView>(R.id.tv_warn).visibility = View.INVISIBLE
            }

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<LoginEntity>) {
                // Stored before routing so the next screen can read the user from UserInfoManger.
                UserInfoManger.user = result.data
                // Roles 3 and 5 share a screen; for example, userType "4" opens FinancialActivity.
                // Any other value shows a toast and returns early, so this screen stays open and
                // no push binding is sent.
                when (result.data.userType) {
                    "1" -> {
                        startActivity<FinancialStatementsActivity>()
                    }
                    "2" -> {
                        startActivity<DriverActivity>()
                    }
                    "3" -> {
                        startActivity<AddressSelectActivity>()
                    }
                    "4" -> {
                        startActivity<FinancialActivity>()
                    }
                    "5" -> {
                        startActivity<AddressSelectActivity>()
                    }
                    else -> {
                        showToast("该用户角色未定义")
                        return
                    }
                }
                // 绑定推送 registrationId
                if (!JPushInterface.getRegistrationID(this@LoginActivity).isNullOrEmpty()) {
                    LoadData(Api.BindRegId).refreshDataForMap("regId" to JPushInterface.getRegistrationID(this@LoginActivity))
                }
                finish()
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<LoginEntity>?, isServerError: Boolean, message: String?) {
                // The warning appears only when a result object came back; a null result leaves it
                // hidden, as onLoadStart set it.
                if (result != null) {
                    findViewById<TextView>(R.id.tv_warn).visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                val pwd = findViewById<EditText>(R.id.edit_pwd).text.toString()
                // The phone must hold non-space text, but the password only needs to be non-empty,
                // so a password of spaces is still sent.
                if (phone.isBlank()) {
                    showToast("登录帐号不能为空")
                    return
                }
                if (pwd.isEmpty()) {
                    showToast("请输入登录密码")
                    return
                }
                loginData.refreshDataForMap("mobile" to phone, "password" to pwd)
            }
            R.id.tv_forcePwd -> {
                startActivity<FindPwdActivity>()
            }
            R.id.tv_register -> {
                startActivity<RegisterActivity>()
            }
        }
    }
}
