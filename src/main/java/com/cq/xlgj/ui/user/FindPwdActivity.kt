/*
 * Lets a user reset a forgotten password by phone: the code button requests an SMS code for the
 * typed number, and the confirm button sends the reset. Before sending, confirm checks the phone,
 * the code, both password fields, and that a code request has succeeded. Each request goes through
 * a LoadData whose listener is attached in initRequest, and onCreate sets up both the click
 * listeners and the request listeners before the user can click. One CountDownTimer is shared by
 * the code response, the confirm check and onDestroy, and it keeps the code button disabled while
 * it runs. A successful reset returns RESULT_OK to the caller and closes the screen.
 */
package com.cq.xlgj.ui.user

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.user.CodeEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.isPhoneNumber
import com.cq.xlgj.utils.refreshDataForMap
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Intents
import com.selsaza.core.widget.view._TextView

class FindPwdActivity : BaseActivity() {
    /**
     * The result type is Void because only the reply's message is used.
     */
    private lateinit var findData: LoadData<Void>
    private lateinit var codeData: LoadData<CodeEntity>

    /**
     * This stays null until the first successful code response. After that the same timer is
     * reused, so its duration always comes from that first response.
     */
    var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd)
        initView()
        initRequest()
    }

    private fun initRequest() {
        findData = LoadData(Api.ForgetPass, this)
        findData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // RESULT_OK tells the calling screen the password changed, and finish then returns
                // the user there.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        codeData = LoadData(Api.SendAuthCode, this)
        codeData._setOnLoadingListener(object : SimpleRequestListener<CodeEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CodeEntity>) {
                showToast(result.message)
                // The button is disabled before the countdown starts, so no second code request
                // can be sent until onFinish enables it again.
                findViewById<_TextView>(R.id.tv_code).isEnabled = false
                if (timer == null) {
                    // Count down at least 30 seconds before a new code can be requested
                    val millis = Math.max(30000, result.data.timeOut * 1000).toLong()
                    // For example, a timeOut of 60 gives 60000 ms, while a timeOut of 10 gives
                    // 10000 ms, which is raised to 30000 ms. The timer ticks every 1000 ms.
                    timer = object : CountDownTimer(millis, 1000) {
                        override fun onFinish() {
                            findViewById<_TextView>(R.id.tv_code).text = "发送验证码"
                            findViewById<_TextView>(R.id.tv_code).isEnabled = true
                        }
                        override fun onTick(millisUntilFinished: Long) {
                            // Integer division rounds down, so 59999 ms left shows as 59s.
                            findViewById<_TextView>(R.id.tv_code).text = (millisUntilFinished / 1000).toString() + "s"
                        }
                    }
                }
                // Calling cancel and then start restarts the countdown from its full duration
                // instead of running a second countdown alongside the first.
                timer?.cancel()
                timer?.start()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_call).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_call -> {
                // This dials a fixed number through the core intents helper and reads no input.
                _Intents.dialPhone(this,"0230000000")
            }
            R.id.tv_code -> {
                //验证码
                val phone: String = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (phone.isPhoneNumber().not()) {
                    showToast("请输入正确的手机号")
                    return
                }
                // The phone number is sent under the key mobile. The reply's timeOut sets the
                // countdown above.
                codeData.refreshDataForMap("mobile" to phone)
            }
            R.id.tv_confirm -> {
                val phone: String = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (phone.isPhoneNumber().not()) {
                    showToast("请输入正确的手机号")
                    return
                }
                // 验证码
                val code: String = findViewById<EditText>(R.id.edit_code).text.toString()
                if (code.isNullOrBlank()) {
                    showToast("请输入验证码")
                    return
                }
                // The server checks the code; the timer shows that one was sent
                if (timer == null) {
                    // This is reached only when no code request has succeeded on this screen,
                    // because the timer is created only in the code response. A timer that has
                    // already finished still passes this check.
                    showToast("请重新获取验证码")
                    return
                }
                // 密码
                val pass: String = findViewById<EditText>(R.id.edit_pwd).text.toString()
                if (pass.isNullOrBlank()) {
                    showToast("请输入新密码")
                    return
                }
                // 密码
                val pass2: String = findViewById<EditText>(R.id.edit_pwd2).text.toString()
                // Only equality is checked here. A blank pass2 still fails, because pass has
                // already been checked to be non-blank.
                if (pass2 != pass) {
                    showToast("输入的2次密码不一致")
                    return
                }
                // The validated fields are sent under the keys mobile, password and authCode, and
                // findData's listener handles the reply by closing the screen.
                findData.refreshDataForMap("mobile" to phone, "password" to pass, "authCode" to code)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks, so the timer no longer updates tv_code after the
        // activity is destroyed.
        timer?.cancel()
    }
}
