/*
 * Shows order photos as recycler rows of Glide-loaded images, and tapping one opens
 * PhotoDetailsActivity at that photo. The photos list given to the constructor is kept apart from
 * the adapter's datas, so the viewer receives it whole even if datas differs.
 */
package com.cq.xlgj.ui.stote

import android.content.Intent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cq.xlgj.R
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import java.io.Serializable

class StoreOrderDetailPhotoAdapter(
        private val activity: StoreOrderDetailActivity,
        private val photos: List<String>,
        layoutRes: Int,
        datas: List<String>
) : _BaseRecyclerAdapter<String>(layoutRes, datas) {
    /**
     * Every row sends the full photo list, photos, together with its own position.
     */
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
        val iv_image: ImageView = holder.getView(R.id.iv_image)
        Glide.with(iv_image).load(s.toUrl()).into(iv_image)

        holder.rootView.setOnClickListener() {
            val intent = Intent(activity, PhotoDetailsActivity::class.java)
            intent.putExtra("position", position)
            // The cast needs photos to be a Serializable implementation such as ArrayList,
            // otherwise it throws ClassCastException.
            intent.putExtra("img", photos as Serializable)
            activity.startActivity(intent)
        }

    }
}
