/*
 * Changes the password after the click handler checks the current, new and repeated fields. It
 * then sends the stored user's mobile with the old and new passwords through the ChangePass
 * request built in initRequest. On completion the server message is shown as a toast and the
 * screen closes with RESULT_OK for the caller.
 */
package com.cq.xlgj.ui.user

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.refreshDataForMap
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class ModifyPwdActivity : BaseActivity() {
    /**
     * Created in initRequest, which onCreate calls after initView; clicks arrive only after
     * onCreate returns, so it is set by then.
     */
    private lateinit var modifyData: LoadData<Void>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_pwd)
        initView()
        initRequest()
    }

    private fun initRequest() {
        modifyData = LoadData(Api.ChangePass, this)
        modifyData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<Void>
            ) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val old = findViewById<EditText>(R.id.edit_oldPwd).text.toString()
            if (old
                    .isBlank()
            )
                return@setOnClickListener showToast("请输入当前密码")
            val new = findViewById<EditText>(R.id.edit_pwd).text.toString()
            if (new
                    .isBlank()
            )
                return@setOnClickListener showToast("请输入新密码")
            val new2 = findViewById<EditText>(R.id.edit_pwd2).text.toString()
            // The repeat field is not checked for blank on its own, since any difference from the
            // non-blank new password fails here, for example "abc" against "abd".
            if (new != new2)
                return@setOnClickListener showToast("输入的两次密码不一致")
            modifyData.refreshDataForMap(
                "mobile" to UserInfoManger.user!!.mobile,
                "oldPwd" to old,
                "password" to new
            )
        }
    }
}
