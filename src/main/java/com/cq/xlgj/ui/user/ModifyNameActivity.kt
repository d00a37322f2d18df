/*
 * Lets the user edit their nickname by sending a non-blank value as nickName through the
 * UpdateUser request. On success the cached user's name is updated, a toast shows the server
 * message and the screen closes with RESULT_OK.
 */
package com.cq.xlgj.ui.user

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.VoidEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.utils.RequestData
import com.cq.xlgj.utils.refreshDataForMap
import com.selsaza.core.interfaces.IHttpResult

class ModifyNameActivity : BaseActivity() {
    private val updataData by RequestData(Api.UpdateUser, { result: IHttpResult<VoidEntity> ->
        showToast(result.message)
        UserInfoManger.user?.let {
            // The name is read from the field when the response arrives, not captured at click
            // time, and nothing changes if no user is cached.
            it.name = this@ModifyNameActivity.findViewById<EditText>(R.id.edit_name).text.toString()
        }
        setResult(Activity.RESULT_OK)
        finish()
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_name)
        initView()
    }

    private fun initView() {
        findViewById<EditText>(R.id.edit_name)
            .setText(UserInfoManger.user?.name)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val s = findViewById<EditText>(R.id.edit_name).text.toString()
            when {
                // A blank entry, such as only spaces, shows a prompt and sends nothing.
                s.isBlank() -> showToast("请输入昵称")
                else -> {
                    updataData.refreshDataForMap(
                        "nickName" to s
                    )
                }
            }
        }

    }
}
