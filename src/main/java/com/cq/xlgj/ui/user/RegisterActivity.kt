/*
 * Registers a user from a phone number, a password and an SMS verification code. onCreate calls
 * initView and then initRequest, so both LoadData objects exist before any click reaches onClick.
 * The code button checks the phone format and requests a code. A successful reply disables that
 * button and runs a countdown that re-enables it. Confirm checks the agreement box, each field and
 * that a countdown was started, then submits. A successful registration returns RESULT_OK and
 * closes the screen.
 */
package com.cq.xlgj.ui.user

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.View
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
import kotlinx.android.synthetic.main.activity_register.*
import org.jetbrains.anko.startActivity

class RegisterActivity : BaseActivity(), View.OnClickListener {

    lateinit private var registerData: LoadData<Void>

    lateinit private var codeData: LoadData<CodeEntity>

    /**
     * Created only on the first successful code reply and reused afterwards, so its duration comes
     * from that first reply's timeOut; onClick treats a non-null timer as proof that a code was
     * requested.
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
        registerData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            // The caller receives RESULT_OK, so a screen that started this one for a result can
            // react to the new account.
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {

        tv_code.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)

        tv_state1.setOnClickListener(this)
        tv_state1.text = Html.fromHtml("点击登录即表示您已阅读并同意<font color=red>《星河商城用户隐私条例》</font>。如您不同意上述协议的任何条款，您应立即停止登录及使用本软件及服务。")

        codeData = LoadData(Api.SendAuthCode,this)
        codeData._setOnLoadingListener(object : SimpleRequestListener<CodeEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CodeEntity>) {
                showToast(result.message)
                tv_code.isEnabled = false

                // Countdown lasts at least 30 seconds before the code can be requested again
                if(timer == null){
                    // timeOut is multiplied by 1000, so it is read as seconds: a timeOut of 60
                    // gives 60000 ms, while 10 gives 10000, which Math.max raises to 30000.
                    timer = object : CountDownTimer(Math.max(30*1000, 1000*result.data.timeOut),1000){
                        override fun onFinish() {
                            tv_code.text = "发送验证码"
                            tv_code.isEnabled = true
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            // Integer division truncates, so 29999 ms remaining is shown as 29s.
                            tv_code.text = "${millisUntilFinished/1000}s"
                        }
                    }
                }

                // Cancelling before starting makes a repeated code request restart the countdown
                // from its full length, even while it is still running.
                timer?.cancel()
                timer?.start()

            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_state1 -> startActivity<StateActivity>()
            R.id.tv_code -> {
                val phone = edit_phone.text.toString()
                // The phone format is checked only on this path; confirm checks the phone just for
                // blankness.
                if(!phone.isPhoneNumber()){
                    showToast("请输入正确的手机号")
                    return
                }

                codeData.refreshDataForMap("mobile" to phone)
            }
            R.id.tv_confirm -> {

                if(!state1.isChecked){
                    showToast("请同意用户隐私协议")
                    return
                }

                val phone = edit_phone.text.toString()
                if(phone.isNullOrBlank()){
                    showToast("请输入帐号")
                    return
                }

                val pwd = edit_pwd.text.toString()
                if(pwd.isNullOrBlank()){
                    showToast("请输入密码")
                    return
                }
                val code = edit_code.text.toString()
                if(code.isNullOrBlank()){
                    showToast("请输入验证码")
                    return
                }

                // The server checks the code; the timer shows that one was sent
                if(timer == null){
                    showToast("请重新获取验证码")
                    return
                }

                // mobile, pwd and authCode are the keys sent with the registration request.
                registerData.refreshDataForMap("mobile" to phone,"pwd" to pwd,"authCode" to code)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so that onTick and onFinish no longer write to this activity's views
        // after destruction.
        timer?.cancel()
    }

}
