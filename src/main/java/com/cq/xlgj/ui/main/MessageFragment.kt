/*
 * Shows a refreshable list of messages, marks one or all of them read, and opens a target screen
 * when a row is tapped. onViewCreated runs initView and then initRequest. initView builds the
 * adapter, the row click handlers and the read-all dialog. initRequest creates the LoadData
 * requests that those handlers fire and starts the first list load. Read state is kept in each
 * item's isread field, which is changed locally at the same time as the server is told.
 */
package com.cq.xlgj.ui.main

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj._app
import com.cq.xlgj.base.BaseFragment
import com.cq.xlgj.entity.PushDetailEntity
import com.cq.xlgj.entity.user.MessageEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.ui.common.WebActivity
import com.cq.xlgj.ui.goods.OrderDetailActivity
import com.cq.xlgj.ui.user.ServiceActivity
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.alert
import org.jetbrains.anko.support.v4.startActivity

class MessageFragment : BaseFragment() {

    /**
     * All four are lateinit and are set in initView or initRequest, so reading them before
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<MessageEntity.Item>
    private lateinit var updateData: LoadData<Void>
    private lateinit var updateAllData: LoadData<Void>
    private lateinit var getActivityData: LoadData<PushDetailEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // initView must run first, because the updateAllData listener reads adapter and the list
        // load fills the RecyclerView that initView wires.
        initRequest()
    }

    private fun initRequest() {
        // The list request is not stored; SimpleRefreshListener gets the RecyclerView and this
        // request, and _refreshData starts the first load.
        LoadData<MessageEntity>(Api.GetMsgList, this).apply {
            _setOnLoadingListener(SimpleRefreshListener(view!!.findViewById(R.id.recyclerView), this))
            _refreshData()
        }
        // No listener is set here, so the result is ignored; the row has already been updated
        // locally by the click handler.
        updateData = LoadData(Api.UpdateMsgStatus, this)
        updateAllData = LoadData<Void>(Api.UpdateAllMsg, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<Void>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                    (activity as MainActivity).setReadMessage(100000)
                    // Every loaded item is marked read in memory and the list is redrawn, instead
                    // of reloading it from the server.
                    adapter.listData.forEach { it.isread = 1 }
                    adapter.notifyDataSetChanged()
                }
            })
        }

        getActivityData = LoadData<PushDetailEntity>(Api.GetPushDetail, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<PushDetailEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<PushDetailEntity>) {
                    val intent = Intent(context, WebActivity::class.java)
                    // The activity is started from the application object _app rather than from an
                    // Activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                    intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra(Constant.EXTRA_INDEX, WebActivity.WEB_URL)
                    intent.putExtra(Constant.EXTRA_DATA, "http://${result.data.url}")
                    _app.startActivity(intent)
                }

            })
        }
    }

    private fun initView() {
        view!!.findViewById<ImageView>(R.id.iv_service).setOnClickListener {
            startActivity<ServiceActivity>()
        }
        view!!.findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener {
            // Asks for confirmation first; only the OK button sends the read-all request.
            requireActivity().alert {
                message = "全部已阅么"
                negativeButton(android.R.string.cancel) { }
                positiveButton(android.R.string.ok) {
                    updateAllData.refreshDataForMap()
                }
            }.show()
        }
        adapter = object : _BaseRecyclerAdapter<MessageEntity.Item>(R.layout.item_message) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: MessageEntity.Item) {
                // Type "5" uses new_layout, with an image, a title and a short date; every other
                // type uses old_layout, with the full date. Both visibilities are set on every
                // bind because row views are reused.
                if (s.messageType == "5") {
                    holder.getView<LinearLayout>(R.id.new_layout).visibility = View.VISIBLE
                    holder.getView<LinearLayout>(R.id.old_layout).visibility = View.GONE
                    if (s.isread != 1) {
                        holder.getView<View>(R.id.iv_read_new).visibility = View.VISIBLE
                    } else {
                        holder.getView<View>(R.id.iv_read_new).visibility = View.GONE
                    }
                    holder.getView<ImageView>(R.id.img).let { Glide.with(it).load(s.path.toUrl()).into(it) }
                    holder.getView<TextView>(R.id.tv_desc).text = s.content
                    holder.getView<TextView>(R.id.tv_title).text = s.title
                    // createTime is passed to Date(long), so it is read as epoch milliseconds.
                    holder.getView<TextView>(R.id.tv_time).text = SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINESE).format(Date(s.createTime))
                } else {
                    holder.getView<LinearLayout>(R.id.new_layout).visibility = View.GONE
                    holder.getView<LinearLayout>(R.id.old_layout).visibility = View.VISIBLE
                    if (s.isread != 1) {
                        holder.getView<View>(R.id.iv_read).visibility = View.VISIBLE
                    } else {
                        // INVISIBLE keeps the dot's space in the old layout, so the text does not
                        // shift once the row is read.
                        holder.getView<View>(R.id.iv_read).visibility = View.INVISIBLE
                    }
                    holder.getView<TextView>(R.id.tv_message).text = s.content
                    holder.getView<TextView>(R.id.tv_date).text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(Date(s.createTime))
                }

                holder.rootView.setOnClickListener {
                    // The server update and the setReadMessage(1) call happen only when isread is
                    // 0. Setting isread to 1 afterwards means a second tap sends nothing.
                    if (s.isread == 0) {
                        (activity as MainActivity).setReadMessage(1)
                        updateData.refreshDataForMap("messageId" to s.messageId)
                    }
                    s.isread = 1
                    // Both dots are hidden; the row shows the one of its layout.
                    holder.getView<View>(R.id.iv_read).visibility = View.INVISIBLE
                    holder.getView<View>(R.id.iv_read_new).visibility = View.GONE
                    // For "5", the web page opens later, from the getActivityData listener, after
                    // the push detail arrives. "1" opens the order detail, and any other type
                    // opens ServiceActivity; every branch passes parameter.
                    when (s.messageType) {
                        "5" -> {
                            getActivityData.refreshDataForMap("pushActivityId" to s.parameter)
                        }
                        "1" -> startActivity<OrderDetailActivity>(Constant.EXTRA_ID to s.parameter)
                        else -> startActivity<ServiceActivity>(Constant.EXTRA_ID to s.parameter)
                    }
                }
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
