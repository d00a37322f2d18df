/*
 * Lets the signed-in user change their nickname. The current name is filled in, a non-blank entry
 * is sent as nickName, and on success the local user is updated and the screen closes with
 * RESULT_OK.
 */
package com.selsaza.xlgo.ui.user

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.VoidEntity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.utils.RequestData
import com.selsaza.xlgo.utils.refreshDataForMap

class ModifyNameActivity : BaseActivity() {
    /**
     * The success block reads the name from the field again when the response arrives, not the
     * value that was sent. If no user is stored, the local copy is left untouched.
     */
    private val updataData by RequestData<VoidEntity>(Api.UpdateUser) {
        showToast(it.message)
        UserInfoManger.user?.apply {
            name = findViewById<EditText>(R.id.edit_name).text.toString()
        }
        setResult(Activity.RESULT_OK)
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_name)
        initView()
    }

    private fun initView() {
        findViewById<EditText>(R.id.edit_name).setText(UserInfoManger.user?.name)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val name = findViewById<EditText>(R.id.edit_name).text.toString()
            if (name.isBlank()) {
                showToast("请输入昵称")
                return@setOnClickListener
            }
            updataData.refreshDataForMap("nickName" to  name)
        }
    }
}
