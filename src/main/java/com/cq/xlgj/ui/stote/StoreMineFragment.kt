/*
 * Shows the logged-in user's name and round avatar and offers a logout button that asks for
 * confirmation. The profile fields come from UserInfoManger.user when the view is created.
 * Confirming hands the host activity to UserInfoManger.exit.
 */
package com.cq.xlgj.ui.stote

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseFragment
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.utils.toUrl
import org.jetbrains.anko.alert

class StoreMineFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_store_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Uses view!!, which is valid here because it is called from onViewCreated. If no user is
     * stored, the name and avatar keep their layout defaults, but the button still gets its
     * listener.
     */
    private fun initView() {
        val user = UserInfoManger.user
        if (user != null) {
            view!!.findViewById<TextView>(R.id.tv_name).text = user.name

            val imgHead = view!!.findViewById<ImageView>(R.id.img_head)
            // CircleCrop rounds the loaded photo, and the placeholder shows until it loads or when
            // the photo URL gives nothing.
            Glide.with(imgHead).load(user.photo.toUrl())
                .apply(RequestOptions.bitmapTransform(CircleCrop()).placeholder(R.mipmap.ic_store_head))
                .into(imgHead)
        }
        view!!.findViewById<TextView>(R.id.tv_button).setOnClickListener(this)

    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_button -> {
                requireActivity().alert {
                    message = "确认退出登录么?"
                    negativeButton(android.R.string.cancel) {}
                    positiveButton(android.R.string.ok) {
                        // activity?.apply skips the exit call if the fragment was detached while
                        // the dialog was open.
                        activity?.apply { UserInfoManger.exit(this) }
                    }
                }.show()
            }
        }
    }

}
