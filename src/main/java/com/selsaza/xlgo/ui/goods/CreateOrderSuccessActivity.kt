/*
 * Confirmation screen shown after an order is created. The confirm button only calls finish,
 * closing this screen and returning to the previous activity.
 */
package com.selsaza.xlgo.ui.goods

import android.os.Bundle

import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import kotlinx.android.synthetic.main.activity_order_success.*

class CreateOrderSuccessActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_success)
        initView()
    }

    private fun initView(){
        tv_confirm.setOnClickListener { finish() }
    }
}
