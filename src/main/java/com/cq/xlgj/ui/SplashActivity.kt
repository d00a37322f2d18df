/*
 * Shows a splash layout for three seconds, then routes the user onward and finishes. The route is
 * the guide while the first flag is true, and otherwise depends on the login state and user type.
 * When the user is logged in, the push registration id is also sent to the server. The first flag
 * is read and written through the BooleanAttr delegate, which is created with true. The timer is
 * created in onCreate and cancelled in onDestroy.
 */
package com.cq.xlgj.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils

import cn.jpush.android.api.JPushInterface

import com.cq.xlgj.AppApplication
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.ui.boss.DriverActivity
import com.cq.xlgj.ui.boss.FinancialActivity
import com.cq.xlgj.ui.boss.FinancialStatementsActivity
import com.cq.xlgj.ui.stote.StoreActivity
import com.cq.xlgj.ui.user.AddressSelectActivity
import com.cq.xlgj.ui.user.LoginActivity
import com.cq.xlgj.utils.BooleanAttr
import com.cq.xlgj.utils.refreshDataForMap

import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {

    private var timer: CountDownTimer? = null
    private var first by BooleanAttr(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // 3000 ms total with 1000 ms ticks; onTick is empty, so only onFinish does any work.
        timer = object : CountDownTimer(3000, 1000) {
            override fun onFinish() {
                // first is set to false before the guide starts, so a later read through the same
                // delegate takes the login branch instead.
                if (first) {
                    first = false
                    startActivity<GuidePageActivity>()
                } else {
                    val isLogin: Boolean = UserInfoManger.isLogin()
                    if (isLogin) {
                        val userInfo = UserInfoManger.user
                        val userType = userInfo?.userType
                        if (userType != null) {
                            // "3" and "5" both lead to address selection; an unknown code falls
                            // back to login, as does a null type below.
                            when (userType) {
                                "1" -> startActivity<FinancialStatementsActivity>()
                                "2" -> startActivity<DriverActivity>()
                                "3" -> startActivity<AddressSelectActivity>()
                                "4" -> startActivity<FinancialActivity>()
                                "5" -> startActivity<AddressSelectActivity>()
                                "6" -> startActivity<StoreActivity>()
                                else -> startActivity<LoginActivity>()
                            }
                        } else {
                            startActivity<LoginActivity>()
                        }
                        // The push id is bound only when both the JPush registration id and the
                        // stored user id are non-empty, and only on the logged-in path. This
                        // happens after the next screen has been started.
                        if (!TextUtils.isEmpty(JPushInterface.getRegistrationID(this@SplashActivity)) && !TextUtils.isEmpty(UserInfoManger.user?.userId)) {
                            JPushInterface.init(AppApplication.app);
                            JPushInterface.setDebugMode(false)
                            LoadData<Any>(Api.BindRegId).refreshDataForMap("regId" to JPushInterface.getRegistrationID(this@SplashActivity))
                        }
                    } else {
                        startActivity<LoginActivity>()
                    }
                }
                // finish runs on every branch, so the splash never stays on the back stack.
                finish()
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
        timer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps a pending onFinish from starting screens after the splash is destroyed,
        // for example when the user leaves within the three seconds.
        timer?.cancel()
    }
}
