package com.cq.xlgj.ui.user

import android.os.Bundle
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity

/**
 * The user agreement and privacy policy, opened from login and register.
 */
class StateActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_state)
    }
}
