/*
 * Holds the splash layout for three seconds, then routes once and finishes. On a first launch it
 * goes to the guide page. A logged-in user goes to a screen chosen by userType. Anyone else goes
 * to login.
 */
package com.selsaza.xlgo.ui

import android.os.Bundle
import android.os.CountDownTimer
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.ui.boss.DriverActivity
import com.selsaza.xlgo.ui.boss.FinancialActivity
import com.selsaza.xlgo.ui.boss.FinancialStatementsActivity
import com.selsaza.xlgo.ui.user.AddressSelectActivity
import com.selsaza.xlgo.ui.user.LoginActivity
import com.selsaza.xlgo.utils.BooleanAttr
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {
    /**
     * The flag is read and written through the BooleanAttr delegate and defaults to true. Clearing
     * it before opening the guide means the guide is shown only once, as long as the delegate
     * keeps the value.
     */
    private var first by BooleanAttr(true)
    private var timer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // onFinish runs after 3000 ms. onTick would fire every 1000 ms, but it does nothing.
        timer = object : CountDownTimer(3000, 1000) {
            override fun onFinish() {
                if (first) {
                    first = false
                    startActivity<GuidePageActivity>()
                } else if (UserInfoManger.isLogin()) {
                    // If the user is null, the when receives null and falls to the login
                    // branch. Codes "3" and "5" both lead to AddressSelectActivity.
                    when (UserInfoManger.user?.userType) {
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
                            //进入登录页
                            startActivity<LoginActivity>()
                        }
                    }
                } else {
                    //进入登录页
                    startActivity<LoginActivity>()
                }
                // Every branch ends here, so the splash is always removed from the back stack
                // after routing.
                finish()
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }
        timer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onFinish from firing after the activity is destroyed, which would
        // otherwise start a new screen and finish a dead activity.
        timer?.cancel()

    }
}
