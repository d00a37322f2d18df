/*
 * Shows a swipeable gallery of the paths passed in the intent, each page loaded by Glide from
 * item.toUrl(). A page-change listener keeps the counter in step with the pager.
 */
package com.cq.xlgj.ui.stote

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BasePagerAdapter

/**
 * Delivery photos, one page each: extra "img" is the list of paths, "position" the page shown
 * first; tv_page shows "page/count".
 */
class PhotoDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_details)

        // The extra must be a serializable List<String>; if the extra is missing, the cast to a
        // non-null List throws.
        @Suppress("UNCHECKED_CAST")
        val images = intent.getSerializableExtra("img") as List<String>
        val tvPage = findViewById<TextView>(R.id.tv_page)
        val pager = findViewById<ViewPager>(R.id.viewPager)
        pager.adapter = object : _BasePagerAdapter<String>(R.layout.page_image_scale, images) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, item: String) {
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(imageView).load(item.toUrl()).into(imageView)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tvPage.text = "${position + 1}/${images.size}"
            }
        })
        val position = intent.getIntExtra("position", 0)
        pager.currentItem = position
        // Setting currentItem to 0 selects no new page, so onPageSelected does not fire; the text
        // is written here to cover that case. Position 2 of 5 shows "3/5".
        tvPage.text = "${position + 1}/${images.size}"
    }
}
