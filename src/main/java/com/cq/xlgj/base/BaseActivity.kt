/*
 * Base for the app's activities. On API 23 and later it gives every screen except LoginActivity a
 * transparent status bar with light-status-bar flags. It also provides a no-op click handler, a
 * finish-on-return handler, a toast helper and one reusable, non-cancelable dialog whose button
 * calls UserInfoManger.exit.
 */
package com.cq.xlgj.base

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.ui.user.LoginActivity

abstract class BaseActivity : com.selsaza.core.app._BaseAppCompatActivity(), View.OnClickListener {

    /**
     * Built once on first need and then reused, so repeated calls show the same dialog instance.
     */
    private var reLoginDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // LoginActivity keeps the default status bar styling.
        if (this !is LoginActivity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView = window.decorView
                // Plain assignment replaces any other system UI flags set on the decor view.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.statusBarColor = Color.TRANSPARENT
            }
        }
    }

    override fun onClick(v: View) {}
    fun onReturn(v: View) {
        finish()
    }

    fun showToast(message: String?) {
        // A null or empty message shows nothing.
        if (null == message || message.isEmpty()) return
        val toast = Toast.makeText(this, null, Toast.LENGTH_SHORT)
        toast.setText(message)
        toast.show()
    }

    /**
     * 弹出从其他设备登陆的提示
     */
    fun showExitLoginDialog() {
        // If the dialog is already visible, return without showing it again.
        if (reLoginDialog != null && reLoginDialog!!.isShowing) return
        if (reLoginDialog == null) {
            reLoginDialog = AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("当前帐号已在其他地方进行登录,请重新登录")
                    .setNegativeButton("确定", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            // Because the dialog is non-cancelable, this button is the only way to
                            // dismiss it.
                            UserInfoManger.exit(this@BaseActivity)
                        }
                    })
                    .create()
        }
        reLoginDialog!!.show()
    }
}
