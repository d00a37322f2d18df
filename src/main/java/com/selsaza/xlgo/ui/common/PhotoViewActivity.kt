/*
 * Shows one or more images in a swipeable pager. The data extra is split on "|" and each piece
 * becomes a page, whose ImageView Glide fills after the piece is converted with toUrl.
 */
package com.selsaza.xlgo.ui.common

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.utils.toUrl
import kotlinx.android.synthetic.main.activity_photo.*

class PhotoViewActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)

        // The extra is required: if it is missing, the non-null assertion throws and the screen
        // fails to open. A value with no "|" gives a single page.
        val url = intent?.getStringExtra(Constant.EXTRA_DATA)!!

        // The extra holds several image urls separated by "|"
        viewPager.adapter = object : _BasePagerAdapter<String>(R.layout.page_image_scale, url.split("|").toList()) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, item: String?) {
                holder.getView<ImageView>(R.id.iv_image).apply {
                    Glide.with(this)
                            .load(item.toUrl())
                            .into(this)
                }
            }
        }

    }
}
