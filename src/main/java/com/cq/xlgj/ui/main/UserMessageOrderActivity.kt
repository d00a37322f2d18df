/*
 * Shows the messages loaded with messageType "1" in a pull-to-refresh list and lets the user mark
 * them read and open what each one points to. onCreate builds the adapter first and then the
 * loaders, whose callbacks and refresh listener rely on that adapter and its RecyclerView. Tapping
 * a row clears its unread mark locally and sends a status update only when the row was unread. It
 * then routes by messageType to order detail, to a pushed page fetched from the server and shown
 * in WebActivity, or to the service screen. A title-bar action marks every loaded row read once
 * the server call completes.
 */
package com.cq.xlgj.ui.main

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj._app
import com.cq.xlgj.base.BaseActivity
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
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UserMessageOrderActivity : BaseActivity() {

    /**
     * Its listData is the state that both row clicks and the mark-all callback change in place.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<MessageEntity.Item>
    /**
     * Sends one message's read status; no listener is attached, so its result is not used here.
     */
    private lateinit var updateData: LoadData<Void>
    private lateinit var updateAllData: LoadData<Void>
    private lateinit var getActivityData: LoadData<PushDetailEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_message_order)

        // initView must run first, because the loaders attach to the RecyclerView and the mark-all
        // callback reads the lateinit adapter, which throws if it is still unset.
        initView()
        initRequest()
    }

    private fun initRequest() {
        // The list loader is not kept in a field; after this first load it is reachable only
        // through the refresh listener attached to the RecyclerView.
        LoadData<MessageEntity>(Api.GetMsgList, this).let {
            it._setOnLoadingListener(SimpleRefreshListener(findViewById<RecyclerView>(R.id.recyclerView), it))
            it.refreshDataForMap("messageType" to "1")
        }
        this.updateData = LoadData(Api.UpdateMsgStatus, this)
        this.updateAllData = LoadData(Api.UpdateAllMsg, this)
        updateAllData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            // Rows change only after the server call completes: every loaded item gets isread 1
            // and the whole list is redrawn.
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                adapter.listData.forEach {
                    it.isread = 1
                }
                adapter.notifyDataSetChanged()
            }
        })

        this.getActivityData = LoadData(Api.GetPushDetail, this)
        getActivityData._setOnLoadingListener(object : SimpleRequestListener<PushDetailEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<PushDetailEntity>) {
                val intent = Intent(this@UserMessageOrderActivity, WebActivity::class.java)
                // The flag is set because the start goes through _app rather than this activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra(Constant.EXTRA_INDEX, WebActivity.WEB_URL)
                intent.putExtra(Constant.EXTRA_DATA, "http://" + result.data.url)
                _app.startActivity(intent)
            }
        })
    }

    private fun initView() {
        // Only the OK button of the confirmation dialog sends the mark-all request; cancel does
        // nothing.
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener {
            alert {
                message = "全部已阅么"
                negativeButton(android.R.string.cancel) { }

                positiveButton(android.R.string.ok) {
                    updateAllData.refreshDataForMap()
                }
            }.show()
        }
        adapter = object : _BaseRecyclerAdapter<MessageEntity.Item>(R.layout.item_message) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: MessageEntity.Item) {
                // Each branch sets the visibility of both layouts and the unread mark, because
                // holders are recycled and a row reused from the other message type must be fully
                // reset.
                if (s.messageType == "5") {
                    holder.getView<LinearLayout>(R.id.new_layout).visibility = View.VISIBLE
                    holder.getView<LinearLayout>(R.id.old_layout).visibility = View.GONE
                    if (s.isread != 1) {
                        holder.getView<View>(R.id.iv_read_new).visibility = View.VISIBLE
                    } else
                        holder.getView<View>(R.id.iv_read_new).visibility = View.GONE
                    val view = holder.getView<ImageView>(R.id.img)
                    Glide.with(view).load(s.path.toUrl()).into(view)
                    holder.getView<TextView>(R.id.tv_desc).text = s.content
                    holder.getView<TextView>(R.id.tv_title).text = s.title
                    // createTime is read as epoch milliseconds, and this short pattern drops the
                    // year that the other branch shows.
                    holder.getView<TextView>(R.id.tv_time).text = SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINESE).format(Date(s.createTime))

                } else {

                    holder.getView<LinearLayout>(R.id.new_layout).visibility = View.GONE
                    holder.getView<LinearLayout>(R.id.old_layout).visibility = View.VISIBLE
                    if (s.isread != 1) {
                        holder.getView<View>(R.id.iv_read).visibility = View.VISIBLE
                    } else {
                        holder.getView<View>(R.id.iv_read).visibility = View.INVISIBLE
                    }
                    holder.getView<TextView>(R.id.tv_message).text = s.content;
                    holder.getView<TextView>(R.id.tv_date).text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(Date(s.createTime))
                }

                holder.rootView.setOnClickListener {
                    // The status request goes out only when isread is exactly 0; the flag is then
                    // forced to 1, so a second tap sends nothing.
                    if (s.isread == 0) {
                        updateData.refreshDataForMap("messageId" to s.messageId)
                    }
                    s.isread = 1
                    // The mark is hidden on this holder directly, without notifying the adapter.
                    if (s.messageType == "5") {
                        holder.getView<View>(R.id.iv_read_new).visibility = View.GONE
                    } else {
                        holder.getView<View>(R.id.iv_read).visibility = View.INVISIBLE
                    }
                    // The meaning of parameter depends on the type: an order id for "1", a push
                    // activity id for "5", otherwise an id passed to ServiceActivity.
                    when (s.messageType) {
                        "1" -> {
                            startActivity<OrderDetailActivity>(Constant.EXTRA_ID to s.parameter)
                        }
                        "5" -> {
                            getActivityData.refreshDataForMap("pushActivityId" to s.parameter)
                        }
                        else -> {
                            startActivity<ServiceActivity>(Constant.EXTRA_ID to s.parameter)
                        }

                    }

                }
            }

            // This layout is shown when the loaded list is empty.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty

            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
