package com.cq.xlgj.ui.goods

import android.os.Bundle
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.ui.main.CarFragment

/**
 * The cart on its own screen. CarFragment shows its back button here and sets RESULT_OK on this
 * activity when the cart changes.
 */
class ShopCarActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_car)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(R.id.content, CarFragment()).commit()
    }
}
