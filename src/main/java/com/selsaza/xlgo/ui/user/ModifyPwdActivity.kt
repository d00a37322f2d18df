/*
 * Changes the password. The click handler checks the current and new passwords and that the new
 * one was typed the same twice. It then sends the stored mobile and both passwords through
 * modifyData, whose listener shows the server message and closes with RESULT_OK.
 */
package com.selsaza.xlgo.ui.user

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.utils.refreshDataForMap

class ModifyPwdActivity : BaseActivity(){
    /**
     * Set in initRequest during onCreate, before any click can use it.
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
        modifyData._setOnLoadingListener(object : SimpleRequestListener<Void>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val old = findViewById<EditText>(R.id.edit_oldPwd).text.toString()
            if (old.isBlank()) {
                showToast("请输入当前密码")
                return@setOnClickListener
            }
            val new = findViewById<EditText>(R.id.edit_pwd).text.toString()
            if (new.isBlank()) {
                showToast("请输入新密码")
                return@setOnClickListener
            }
            val new2 = findViewById<EditText>(R.id.edit_pwd2).text.toString()
            // The comparison is exact, so "abc" and "abc " differ. The repeat is not blank-checked
            // itself, but it must equal the non-blank new password.
            if (new != new2) {
                showToast("输入的两次密码不一致")
                return@setOnClickListener
            }
            // UserInfoManger.user must be set before this screen opens, since the !! throws
            // otherwise.
            modifyData.refreshDataForMap("mobile" to UserInfoManger.user!!.mobile, "oldPwd" to old, "password" to new)
        }
    }
}
