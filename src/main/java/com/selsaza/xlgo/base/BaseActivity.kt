/*
 * Common base for screens. Every screen except the login page gets a transparent status bar with
 * dark icons suited to a light background. Subclasses also inherit an empty click handler, a
 * finish shortcut and a toast helper.
 */
package com.selsaza.xlgo.base

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.selsaza.core.app._BaseAppCompatActivity
import com.selsaza.xlgo.ui.user.LoginActivity

abstract class BaseActivity : _BaseAppCompatActivity(), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 登陆页面以外：浅色状态栏图标，透明状态栏
        if (this !is LoginActivity) {
            // The light status bar flag needs API 23, so older devices keep the default bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView: View = this.window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                this.window.statusBarColor = Color.TRANSPARENT
            }
        }

    }


    override fun onClick(v: View) {

    }

    fun onReturn(v: View) {
        this.finish()
    }


    fun showToast(message: String?) {
        if (message.isNullOrEmpty()) return
        // The toast is created with null text and then filled by setText; null or empty messages
        // never reach this point.
        val toast = Toast.makeText(this, null, Toast.LENGTH_SHORT)
        toast.setText(message)
        toast.show()
    }


}
