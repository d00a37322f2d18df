/*
 * Shows the user's messages in a RecyclerView and lets the user mark them read one at a time or
 * all at once. The list comes from the message-list request, which is refreshed as soon as the
 * view exists. Tapping a row marks it read locally and on the server, then opens an order or
 * service screen depending on its type. Confirming the title-bar dialog sends the all-read
 * request, and its completion marks every loaded item read.
 */
package com.selsaza.xlgo.ui.main

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseFragment
import com.selsaza.xlgo.entity.user.MessageEntity
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.ui.goods.OrderDetailActivity
import com.selsaza.xlgo.ui.user.ServiceActivity
import com.selsaza.xlgo.utils.refreshDataForMap
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class MessageFragment : BaseFragment() {
    private lateinit var adapter: _BaseRecyclerAdapter<MessageEntity.Item>
    /**
     * Both request objects are assigned in initRequest, so they exist before any row tap or dialog
     * confirmation can use them.
     */
    private lateinit var updateData: LoadData<Void>
    private lateinit var updateAllData: LoadData<Void>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first because it assigns adapter, which the all-read completion
        // listener reads.
        initView()
        initRequest()
    }

    private fun initRequest() {
        val request = LoadData<Any>(Api.GetMsgList, this)
        // The list request's loading events go to a SimpleRefreshListener built on the same
        // RecyclerView that initView gave the adapter.
        request._setOnLoadingListener(SimpleRefreshListener(view!!.findViewById<RecyclerView>(R.id.recyclerView), request))
        request._refreshData()
        updateData = LoadData(Api.UpdateMsgStatus, this)
        updateAllData = LoadData(Api.UpdateAllMsg, this)
        updateAllData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                (activity as MainActivity).setReadMessage(100000)
                // Only items already in adapter.listData change, and notifyDataSetChanged rebinds
                // every row so each unread mark is hidden.
                adapter.listData.forEach { it.isread = 1 }
                adapter.notifyDataSetChanged()
            }
        })
    }
    private fun initView() {
        val textView = view!!.findViewById<TextView>(R.id.tv_titleBar_right)
        textView.setOnClickListener {
            requireActivity().alert {
                message = "全部已阅么"
                negativeButton(android.R.string.cancel) {
                }
                positiveButton(android.R.string.ok) {
                    updateAllData.refreshDataForMap()
                }
            }.show()
        }
        adapter = object : _BaseRecyclerAdapter<MessageEntity.Item>(R.layout.item_message) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: MessageEntity.Item) {
                // Any isread value other than 1, such as 0 or 2, shows the unread mark.
                if (s.isread != 1) {
                    holder.getView<View>(R.id.iv_read).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.iv_read).visibility = View.INVISIBLE
                }
                holder.getView<TextView>(R.id.tv_message).text = s.content
                // createTime is read as milliseconds since the epoch, and a new formatter is built
                // on each bind.
                holder.getView<TextView>(R.id.tv_date).text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(Date(s.createTime))
                holder.rootView.setOnClickListener {
                    // Only isread == 0 sends the status update and calls setReadMessage(1), so an
                    // item with isread 2 shows the mark but sends nothing.
                    if (s.isread == 0) {
                        (activity as MainActivity).setReadMessage(1)
                        updateData.refreshDataForMap("messageId" to s.messageId)
                    }
                    // Changing the item itself keeps later rebinds of this row in step with the
                    // mark hidden on the next line.
                    s.isread = 1
                    holder.getView<View>(R.id.iv_read).visibility = View.INVISIBLE
                    // A messageType of "1" opens order details, and any other value, including
                    // null, opens ServiceActivity; both screens get parameter as the extra id.
                    if ("1" == s.messageType) {
                        requireActivity().startActivity<OrderDetailActivity>(Constant.EXTRA_ID to s.parameter)
                    } else {
                        requireActivity().startActivity<ServiceActivity>(Constant.EXTRA_ID to s.parameter)
                    }
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }
}
