/*
 * Fragment counterpart of BaseActivity's toast helper and empty click handler; toasts are built on
 * the hosting activity and skipped for null or empty messages.
 */
package com.selsaza.xlgo.base

import android.view.View
import android.widget.Toast

import com.selsaza.core.app._BaseFragment

abstract class BaseFragment : _BaseFragment(), View.OnClickListener {


    fun showToast(message: String?) {
        if (message.isNullOrEmpty()) return
        val toast = Toast.makeText(activity, null, Toast.LENGTH_SHORT)
        toast.setText(message)
        toast.show()
    }


    override fun onClick(v: View) {

    }

}
