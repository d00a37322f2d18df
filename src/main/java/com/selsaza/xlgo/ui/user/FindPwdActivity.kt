/*
 * Lets a user reset a forgotten password with a phone code. Tapping tv_code sends the phone number
 * through codeData; on success a countdown disables that button until it runs out. Tapping
 * tv_confirm checks the phone, code, timer, new password and its repeat, then sends them through
 * findData, whose success shows the server message, returns RESULT_OK and closes the screen. The
 * timer field is shared by the code listener, the confirm check and onDestroy.
 */
package com.selsaza.xlgo.ui.user

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Intents
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.user.CodeEntity
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.utils.isPhoneNumber
import com.selsaza.xlgo.utils.refreshDataForMap
import kotlinx.android.synthetic.main.activity_find_pwd.*

class FindPwdActivity : BaseActivity() {
    // Typed Void because only the result message is used on success.
    private lateinit var findData: LoadData<Void>
    private lateinit var codeData: LoadData<CodeEntity>
    var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // The lateinit loaders are assigned here in onCreate, before any click can reach onClick.
        findData = LoadData(Api.ForgetPass, this)
        findData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        codeData = LoadData(Api.SendAuthCode, this)
        codeData._setOnLoadingListener(object : SimpleRequestListener<CodeEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CodeEntity>) {
                showToast(result.message)

                // Disabled right away so a second code request can't start while the countdown
                // runs; only onFinish enables it again.
                tv_code.isEnabled = false
                // The timer is built only once, so its length comes from the first response's
                // timeOut; later code requests reuse it.
                if (null == timer) {
                    // Count down at least 30 seconds before a new code can be requested
                    val millis = Math.max(30 * 1000L, result.data.timeOut * 1000L)
                    timer = object : CountDownTimer(millis, 1000L) {
                        override fun onFinish() {
                            tv_code.setText("发送验证码")
                            tv_code.isEnabled = true
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            // Integer division drops the fraction, so 29500 ms left shows "29s".
                            tv_code.setText("${millisUntilFinished / 1000}s")
                        }
                    }
                }

                // Cancelling before starting restarts the countdown from its full length when a
                // new code is sent mid-count.
                timer?.cancel()
                timer?.start()

            }
        });
    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)
        tv_code.setOnClickListener(this)
        tv_call.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                val phone = edit_phone.text.toString()
                if (!phone.isPhoneNumber()) {
                    showToast("请输入正确的手机号")
                    return
                }

                val code = edit_code.text.toString()
                if (code.isBlank()) {
                    showToast("请输入验证码")
                    return
                }

                // The server checks the code; the timer shows that one was sent
                if (null == timer) {
                    showToast("请重新获取验证码")
                    return
                }

                val pwd = edit_pwd.text.toString()
                if (pwd.isBlank()) {
                    showToast("请输入新密码")
                    return
                }

                val pwd2 = edit_pwd2.text.toString()
                // Only equality is checked; any non-blank new password is accepted.
                if (pwd2 != pwd) {
                    showToast("输入的2次密码不一致")
                    return
                }

                findData.refreshDataForMap("mobile" to phone, "password" to pwd, "authCode" to code)
            }

            R.id.tv_code -> {
                val phone = edit_phone.text.toString()
                if (!phone.isPhoneNumber()) {
                    showToast("请输入正确的手机号")
                    return
                }
                codeData.refreshDataForMap("mobile" to phone)
            }

            R.id.tv_call -> {
                _Intents.dialPhone(this, "0230000000")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks once the activity is destroyed.
        timer?.cancel()
    }
}
