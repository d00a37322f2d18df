/*
 * Shows a screen built from its layout, and the confirm button's click closes the activity.
 */
package com.cq.xlgj.ui.goods

import android.os.Bundle
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.selsaza.core.widget.view._TextView

class CreateOrderSuccessActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_success)
        initView()
    }

    private fun initView() {
        // Finishing returns to whichever screen lies beneath this one on the back stack.
        findViewById<_TextView>(R.id.tv_confirm).setOnClickListener { finish() }
    }
}
