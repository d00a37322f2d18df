/*
 * Shows a pager of three guide images. Tapping the last page opens the login screen and finishes
 * the guide, so Back does not return to it. Taps on earlier pages do nothing.
 */
package com.selsaza.xlgo.ui

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.widget.ImageView
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.ui.user.LoginActivity
import org.jetbrains.anko.startActivity

/**
 * 新手指导页
 */
class GuidePageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gudie)
        initView()
    }

    private fun initView() {
        val pager: ViewPager = findViewById(R.id.viewPager)
        pager.adapter = object : _BasePagerAdapter<Int>(R.layout.page_image, arrayListOf(R.drawable.page_1, R.drawable.page_2, R.drawable.page_3)) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, drawable: Int) {
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                imageView.setImageResource(drawable)
                holder.rootView.setOnClickListener {
                    // count is this adapter's page count, so only the final page's tap navigates.
                    if (position == count - 1) {
                        startActivity<LoginActivity>()
                        finish()
                    }
                }
            }
        }
    }
}
