/*
 * Builds the message tab from fragment_message_new. Four rows open their screens, and a LoadData
 * bound to Api.GetCustUnDoNo fills three count badges. The loader is created in onViewCreated, and
 * the refreshes in onResume and onHiddenChanged depend on that having run. Each completed load
 * writes its three counts through showCount. The service row has no badge.
 */
package com.cq.xlgj.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseFragment
import com.cq.xlgj.entity.CustUnDoNoEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.ui.user.ServiceActivity
import com.cq.xlgj.utils.refreshDataForMap
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import org.jetbrains.anko.support.v4.startActivity

/**
 * The customer's 消息 tab: activities, order messages, consultations and the service chat, each
 * with its unread count from getCustUnDoNo, reloaded whenever the tab comes into view.
 */
class MessageFragmentNew : BaseFragment() {

    /**
     * Set in onViewCreated; as lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var countData: LoadData<CustUnDoNoEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.layout_doing).setOnClickListener { startActivity<DoingActivity>() }
        view.findViewById<View>(R.id.layout_order_message).setOnClickListener { startActivity<UserMessageOrderActivity>() }
        view.findViewById<View>(R.id.layout_zixun).setOnClickListener { startActivity<UserZiXunActivity>() }
        view.findViewById<View>(R.id.layout_service).setOnClickListener { startActivity<ServiceActivity>() }

        countData = LoadData(Api.GetCustUnDoNo, this)
        // result.data is read without a null check, so a load that completes without data would
        // throw here.
        countData._setOnLoadingListener(object : SimpleRequestListener<CustUnDoNoEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CustUnDoNoEntity>) {
                showCount(R.id.tv_doing_count, result.data.unReadAct)
                showCount(R.id.tv_order_message_count, result.data.unReadMsg)
                showCount(R.id.tv_zixun_count, result.data.unReplyCS)
            }
        })
    }

    private fun showCount(id: Int, count: Int) {
        // Returns quietly when the fragment has no view, for instance when an answer arrives after
        // the view was destroyed.
        val textView = view?.findViewById<TextView>(id) ?: return
        // A count of 0 or less hides the badge. For example, 3 shows "3", while 0 hides it even
        // though its text is still set to "0".
        textView.visibility = if (count > 0) View.VISIBLE else View.GONE
        textView.text = count.toString()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while hidden, so a tab kept behind another one doesn't load; onHiddenChanged
        // reloads it when it comes back.
        if (!isHidden) countData.refreshDataForMap()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) countData.refreshDataForMap()
    }
}
