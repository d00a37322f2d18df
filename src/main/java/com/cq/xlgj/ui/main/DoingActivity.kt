/*
 * Shows a refreshable list of messages and opens the screen that matches each one. onCreate builds
 * the list adapter and title-bar action first, then wires four requests: the list load, a
 * mark-one-read call, a mark-all-read call and a push-detail lookup. The adapter reads the request
 * fields only inside click handlers, so they are assigned before any tap can use them. Tapping a
 * row marks it read both on the server and in memory, then navigates by its messageType.
 */
package com.cq.xlgj.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.PushDetailEntity
import com.cq.xlgj.entity.user.MessageEntity
import com.cq.xlgj._app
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
import kotlinx.android.synthetic.main.activity_doing.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class DoingActivity : BaseActivity() {
    /**
     * Row binder for MessageEntity.Item; its listData is also changed in place by the mark-all
     * callback.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<MessageEntity.Item>
    /**
     * Assigned in initRequest; a completed response opens the returned URL in WebActivity.
     */
    lateinit var getActivityData: LoadData<PushDetailEntity>
    lateinit var updateData: LoadData<Void>
    lateinit var updateAllData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doing)
        // initView runs first so adapter and recyclerView.adapter are set before the list request
        // and the mark-all callback use them.
        initView()
        initRequest()
    }

    private fun initRequest() {
        LoadData<MessageEntity>(Api.GetMsgList, this).apply {
            _setOnLoadingListener(SimpleRefreshListener(recyclerView, this))
            // The list request is sent with messageType "5", the same value that selects the
            // image-style row layout below.
            refreshDataForMap(this, "messageType" to "5")
            updateData =LoadData(Api.UpdateMsgStatus,this@DoingActivity)
            updateAllData=LoadData<Void>(Api.UpdateAllMsg,this@DoingActivity).apply {
                _setOnLoadingListener(object :SimpleRequestListener<Void>(){
                    // Sets isread on every loaded item instead of reloading, then redraws so every
                    // dot disappears.
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                        adapter.listData.forEach {
                            it.isread=1
                        }
                        adapter.notifyDataSetChanged()
                    }
                })
            }
            getActivityData=LoadData(Api.GetPushDetail,this@DoingActivity)
            getActivityData._setOnLoadingListener(object : SimpleRequestListener<PushDetailEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<PushDetailEntity>) {
                    val intent=Intent(this@DoingActivity,WebActivity::class.java)
                    // Needed because the intent is started from the application object rather than
                    // this activity.
                    intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra(Constant.EXTRA_INDEX,WebActivity.WEB_URL)
                    val data=result.data.url
                    intent.putExtra(Constant.EXTRA_DATA,(if (data.startsWith("http"))data
                    else "http://$data"))
                    _app.startActivity(intent)
                }
            })
        }
    }

    private fun initView() {
        tv_titleBar_right.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                alert {
                    message="全部已阅么"
                    negativeButton(android.R.string.cancel){}
                    positiveButton(android.R.string.ok){
                        // Sends the mark-all request; the local list changes only after it
                        // completes.
                        refreshDataForMap(updateAllData)
                    }
                }.show()
            }
        })
        adapter = object : _BaseRecyclerAdapter<MessageEntity.Item>(R.layout.item_message) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: MessageEntity.Item) {
                // Type "5" items use new_layout with image, title and short time; all others use
                // old_layout with plain content and full date.
                if (s.messageType=="5"){
                    //待办
                    holder.getView<LinearLayout>(R.id.new_layout).visibility=View.VISIBLE
                    holder.getView<LinearLayout>(R.id.old_layout).visibility=View.GONE
                    // Unread means any isread other than 1, so a missing or zero value still shows
                    // the dot.
                    if (s.isread!=1){
                        holder.getView<View>(R.id.iv_read_new).visibility=View.VISIBLE
                    }else
                        holder.getView<View>(R.id.iv_read_new).visibility=View.GONE
                    Glide.with(holder.getView(R.id.img) as ImageView)
                            .load(s.path.toUrl())
                            .into(holder.getView(R.id.img) as ImageView)
                    (holder.getView(R.id.tv_desc) as TextView).text=s.content
                    (holder.getView(R.id.tv_title) as TextView).text=s.title
                    (holder.getView(R.id.tv_time) as TextView).text=SimpleDateFormat("MM-dd HH:mm:ss",Locale.CHINESE).format(Date(s.createTime))
                }else{
                    holder.getView<LinearLayout>(R.id.new_layout).visibility=View.GONE
                    holder.getView<LinearLayout>(R.id.old_layout).visibility=View.VISIBLE
                    if (s.isread!=1){
                        holder.getView<View>(R.id.iv_read).visibility=View.VISIBLE
                    }else holder.getView<View>(R.id.iv_read).visibility=View.INVISIBLE
                    (holder.getView(R.id.tv_message) as TextView).text=s.content
                    (holder.getView(R.id.tv_date) as TextView).text=SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINESE).format(Date(s.createTime))

                }

                // The listener is set again on every bind, so a recycled row always acts on its
                // current item.
                holder.rootView.setOnClickListener {
                    refreshDataForMap(updateData,"messageId" to s.messageId)
                    // Updating the item lets later rebinds keep the dot hidden without reloading
                    // the list.
                    s.isread=1
                    // Hides both dots directly because only one layout is visible and the row is
                    // not rebound.
                    holder.getView<View>(R.id.iv_read_new).visibility=View.INVISIBLE
                    holder.getView<View>(R.id.iv_read).visibility=View.INVISIBLE
                    // Type "1" opens order details, "5" first fetches push details and opens the
                    // web page on completion, and any other type opens ServiceActivity, each using
                    // parameter.
                    when(s.messageType){
                        "1"->{startActivity<OrderDetailActivity>(Constant.EXTRA_ID to s.parameter)}
                        "5"->{refreshDataForMap(getActivityData,"pushActivityId" to s.parameter)}
                        else ->{startActivity<ServiceActivity>(Constant.EXTRA_ID to s.parameter)}
                    }

                }
            }
        }

        recyclerView.adapter = adapter
    }
}
