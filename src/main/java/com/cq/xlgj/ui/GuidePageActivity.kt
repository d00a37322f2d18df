/*
 * Shows a swipeable guide of three image pages and, when the final page is tapped, opens the login
 * screen and closes itself. initView gives the pager an adapter built from a list of drawable ids,
 * which binds each page's image and its click listener. It then asks Utils whether the permission
 * is open; if not, an alert offers to open the settings page, and cancelling just dismisses it.
 */
package com.cq.xlgj.ui

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.widget.ImageView

import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.ui.user.LoginActivity
import com.cq.xlgj.utils.Utils
import com.selsaza.core.adapter._BasePagerAdapter

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class GuidePageActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gudie)
        initView()
    }

    private fun initView() {
        val pager = findViewById<ViewPager>(R.id.viewPager)
        // Each item is a drawable resource id, so adding an id to this list adds a page and raises
        // the adapter's count.
        pager.adapter = object : _BasePagerAdapter<Int>(R.layout.page_image, arrayListOf(
                R.drawable.page_1,
                R.drawable.page_2, R.drawable.page_3)) {
            override fun bindViewHolder(holder: _BasePagerAdapter._ViewsHolder, position: Int, s: Int) {
                holder.getView<ImageView>(R.id.image).setImageResource(s)
                // Only the last guide page leads on to the login screen
                holder.rootView.setOnClickListener {
                    // With three drawables, count is 3, so only position 2 matches; finish drops
                    // the guide from the back stack, so Back from login does not return here.
                    if (position == count -1) {
                        startActivity<LoginActivity>()
                        finish()
                    }
                }
            }
        }

        // The check runs on every onCreate after the pager is set up, so the dialog appears over
        // the first guide page.
        if (!Utils.isPermissionOpen(this)) {
            alert {
                message = "您还没有打开通知权限，请前往设置页面打开通知权限"
                negativeButton(android.R.string.cancel) {}
                positiveButton(android.R.string.ok) {
                    Utils.openPermissionSetting(this@GuidePageActivity)
                }
            }.show()
        }
    }
}
