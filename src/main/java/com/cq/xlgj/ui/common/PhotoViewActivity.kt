/*
 * Shows a swipeable pager of images whose addresses arrive as one pipe-separated string extra,
 * with Glide loading each page's image once it is bound.
 */
package com.cq.xlgj.ui.common

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BasePagerAdapter

class PhotoViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)

        // A missing extra or intent fails fast with a NullPointerException instead of showing an
        // empty pager.
        val extra = intent?.getStringExtra(Constant.EXTRA_DATA) ?: throw NullPointerException()
        // Splitting "a|b" yields two pages, and a string with no pipe yields one page.
        findViewById<ViewPager>(R.id.viewPager).adapter = object : _BasePagerAdapter<String>(R.layout.page_image_scale, extra.split("|")) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, item: String) {
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(imageView).load(item.toUrl()).into(imageView)
            }
        }

    }
}
