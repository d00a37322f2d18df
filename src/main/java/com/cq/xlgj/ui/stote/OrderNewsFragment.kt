/*
 * Lists order messages in a RecyclerView, fetched with Api.GetMsgList and messageType "3".
 * onViewCreated installs the adapter first and then builds the request, whose
 * SimpleRefreshListener is handed the same RecyclerView. Each message's parameter string holds the
 * order code before its first "&". Keywords in that string pick the title and icon, and tapping a
 * row opens the order detail for that code.
 */
package com.cq.xlgj.ui.stote

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseFragment
import com.cq.xlgj.entity.user.MessageEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.utils.refreshDataForMap
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.refresh.SimpleRefreshListener
import org.jetbrains.anko.support.v4.startActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderNewsFragment : BaseFragment() {

    private lateinit var loadData: LoadData<MessageEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initView() {
        // view!! is safe to dereference here because this runs from onViewCreated.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<MessageEntity.Item>(R.layout.item_order_news) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: MessageEntity.Item) {
                // Checked in order, so a parameter containing both "accept" and "miss" is shown as
                // awaiting confirmation.
                if (s.parameter.contains("accept")) {
                    holder.getView<TextView>(R.id.tv_title).text = "订单待确认"
                    holder.getView<ImageView>(R.id.img).setImageResource(R.mipmap.ic_order_to_confirm)
                } else if (s.parameter.contains("miss")) {
                    holder.getView<TextView>(R.id.tv_title).text = "订单超过1小时未确认"
                    holder.getView<ImageView>(R.id.img).setImageResource(R.mipmap.ic_to_confim2)
                } else {
                    holder.getView<TextView>(R.id.tv_title).text = "订单消息"
                    holder.getView<ImageView>(R.id.img).setImageResource(R.mipmap.ic_order_news)
                }
                // split gives the whole string when there is no "&", e.g. "A123&accept" yields
                // "A123" and "A123" stays "A123".
                holder.getView<TextView>(R.id.tv_content).text = "订单号：${s.parameter.split("&")[0]},请及时处理"
                // Any isread value other than 1 shows the unread marker. INVISIBLE keeps the
                // marker's space so rows stay aligned.
                if (s.isread != 1) {
                    holder.getView<TextView>(R.id.tv_is_read).visibility = View.VISIBLE
                } else {
                    holder.getView<TextView>(R.id.tv_is_read).visibility = View.INVISIBLE
                }
                // createTime is treated as epoch milliseconds and formatted without a year.
                holder.getView<TextView>(R.id.tv_time).text = SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINESE).format(Date(s.createTime))
                holder.rootView.setOnClickListener { startActivity<StoreOrderDetailActivity>("orderCode" to s.parameter.split("&")[0]) }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_new_empty
            }
        }
    }

    private fun initRequest() {
        loadData = LoadData(Api.GetMsgList, this)
        // Runs after initView so the RecyclerView handed to the listener already has its adapter.
        loadData._setOnLoadingListener(SimpleRefreshListener(view!!.findViewById<RecyclerView>(R.id.recyclerView), loadData))
        loadData.refreshDataForMap("messageType" to "3")
    }

}
