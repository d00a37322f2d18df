/*
 * Base fragment with a no-op click handler, a non-null view accessor and a toast helper that skips
 * null or empty messages, as in BaseActivity.
 */
package com.cq.xlgj.base

import android.view.View
import android.widget.Toast

abstract class BaseFragment : com.selsaza.core.app._BaseFragment(), View.OnClickListener {
    override fun onClick(v: View) {}

    // Support Fragment 28 lacks requireView().
    fun requireView() = view!!

    fun showToast(message: String?) {
        if (null == message || message.isEmpty()) return
        // The host activity is used as the toast's context.
        val toast = Toast.makeText(activity, null, Toast.LENGTH_SHORT)
        toast.setText(message)
        toast.show()
    }
}
