/*
 * Runs a phone-number sign-up screen with two actions: one button asks for a verification code,
 * and the other submits the phone, password and code. Clicks are checked in onClick, which then
 * fires one of two LoadData requests, and each request's listener reacts to success. A successful
 * code request disables the code button and starts a shared CountDownTimer that relabels the
 * button every second. That same timer field also serves as proof that a code was requested before
 * registration is allowed, and leaving the screen cancels it.
 */
package com.selsaza.xlgo.ui.user

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.user.CodeEntity
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.utils.isPhoneNumber
import com.selsaza.xlgo.utils.refreshDataForMap

class RegisterActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in initView rather than initRequest; both run in onCreate, before any click can
     * reach onClick.
     */
    private lateinit var codeData: LoadData<CodeEntity>
    private lateinit var registerData: LoadData<Void>

    /**
     * Stays null until the first successful code request and is then reused, never reset, so
     * onClick reads non-null as "a code was sent at least once".
     */
    var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initView()
        initRequest()
    }

    private fun initRequest() {
        registerData = LoadData(Api.UserRegist, this)
        // On success it shows the server's message, reports RESULT_OK to the caller and closes the
        // screen.
        registerData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        codeData = LoadData(Api.SendAuthCode, this)
        codeData._setOnLoadingListener(object : SimpleRequestListener<CodeEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CodeEntity>) {
                showToast(result.message)
                this@RegisterActivity.findViewById<_TextView>(R.id.tv_code).isEnabled = false

                // Countdown lasts at least 30 seconds
                if (this@RegisterActivity.timer == null) {
                    // The duration treats timeOut as seconds: timeOut 60 gives 60000 ms, while
                    // timeOut 10 is raised to 30000 ms. Because the timer is built only once, the
                    // duration set by the first response is kept for all later ones.
                    this@RegisterActivity.timer = object :CountDownTimer(Math.max(30000, result.data.timeOut * 1000),1000){
                        override fun onFinish() {
                            // Puts back the request label and re-enables the button so that a new
                            // code can be requested.
                            this@RegisterActivity.findViewById<_TextView>(R.id.tv_code).setText("发送验证码")
                            this@RegisterActivity.findViewById<_TextView>(R.id.tv_code).isEnabled = true
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            // Integer division floors the remaining time, so 29999 ms is shown as
                            // 29s.
                            this@RegisterActivity.findViewById<_TextView>(R.id.tv_code).text = "${millisUntilFinished / 1000}s"
                        }
                    }
                }
                // Cancelling first makes a repeated code request restart the existing timer from
                // its full length.
                this@RegisterActivity.timer?.cancel()
                this@RegisterActivity.timer?.start()
            }

        })

    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.tv_code -> {
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                // Only the code request checks the number's format; registration below only checks
                // that each field is non-blank.
                if(!phone.isPhoneNumber()) {
                    showToast("请输入正确的手机号")
                    return
                }
                codeData.refreshDataForMap("mobile" to phone)
            }
            R.id.tv_confirm -> {
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if(phone.isBlank()){
                    showToast("请输入帐号")
                    return
                }

                val pwd = findViewById<EditText>(R.id.edit_pwd).text.toString()
                if(pwd.isBlank()){
                    showToast("请输入密码")
                    return
                }

                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                if(code.isBlank()){
                    showToast("请输入验证码")
                    return
                }

                // The server checks the code; the timer shows that one was sent
                if(timer == null) {
                    showToast("请重新获取验证码")
                    return
                }

                registerData.refreshDataForMap("mobile" to phone,"pwd" to pwd,"authCode" to code)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so they don't try to relabel views of a finished activity.
        timer?.cancel()
    }

}
