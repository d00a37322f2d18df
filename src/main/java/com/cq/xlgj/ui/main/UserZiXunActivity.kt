/*
 * Shows the user's customer-service consultation list and lets them mark conversations read, one
 * at a time or all at once. onCreate registers with EventBus, then initView builds the adapter and
 * click handlers, then initRequest creates the loaders. The list loader is wired to the
 * RecyclerView and started with a messageType of 3. Unread markers are hidden locally as soon as a
 * row is opened or after the all-read request completes. A main-thread ModifyNumEvent whose
 * message is "Success" reloads the push-detail loader, and its result opens a web page.
 */
package com.cq.xlgj.ui.main

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj._app
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.ModifyNumEvent
import com.cq.xlgj.entity.PushDetailEntity
import com.cq.xlgj.entity.user.ConsultingMessageEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.ui.common.WebActivity
import com.cq.xlgj.ui.user.ServiceActivity
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class UserZiXunActivity : BaseActivity() {
    /**
     * Shared by initView, which binds the rows, and the all-read callback, which rewrites every
     * item.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<ConsultingMessageEntity.Item>
    /**
     * Reloaded only from the EventBus subscriber; its completion opens WebActivity.
     */
    private lateinit var getActivityData: LoadData<PushDetailEntity>
    /**
     * Sends the per-conversation read update when a row is tapped.
     */
    private lateinit var updateData: LoadData<Void>
    /**
     * Sends the mark-all-read request from the title-bar confirmation dialog.
     */
    private lateinit var updateAllData:LoadData<Void>

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_zixun)
        EventBus.getDefault().register(this)
        // initView runs before initRequest, so adapter is assigned before the all-read callback
        // can read it.
        initView()
        initRequest()
    }

    override
    fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    private fun initRequest() {
        LoadData<ConsultingMessageEntity>(Api.GetCSList, this).also { data ->
            data._setOnLoadingListener(SimpleRefreshListener(findViewById<RecyclerView>(R.id.recyclerView), data))
            refreshDataForMap(data, "messageType" to "3")
        }
        updateData = LoadData(Api.UpdateCSIsRead, this)
        updateAllData = LoadData(Api.UpdateAllMsg, this)
        updateAllData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override
            fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // Only after the server call completes are all loaded items set to isReply 1;
                // notifyDataSetChanged then rebinds every row, and the check in bindViewHolder
                // hides each unread marker.
                adapter.listData.forEach {
                    it.isReply = 1
                }
                adapter.notifyDataSetChanged()
            }
        })
        getActivityData = LoadData(Api.GetPushDetail, this)
        getActivityData._setOnLoadingListener(object : SimpleRequestListener<PushDetailEntity>() {
            override
            fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<PushDetailEntity>) {
                val intent = Intent(this@UserZiXunActivity, WebActivity::class.java)
                // The activity is started from the application context, and Android requires this
                // flag when starting from outside an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra(Constant.EXTRA_INDEX, WebActivity.WEB_URL)
                intent.putExtra(Constant.EXTRA_DATA, "http://${result.data.url}")
                _app.startActivity(intent)
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_titleBar_right).also {
            it.setOnClickListener {
                // Only the positive button sends the all-read request; cancel just closes the
                // dialog.
                alert{
                    message = "全部已阅么"
                    negativeButton(android.R.string.cancel){ }
                    positiveButton(android.R.string.ok){dialog -> refreshDataForMap(updateAllData) }
                }.show()
            }
        }
        adapter = object : _BaseRecyclerAdapter<ConsultingMessageEntity.Item>(R.layout.item_consulting_news) {
            override
            fun bindViewHolder(holder: _ViewHolder, position: Int, s: ConsultingMessageEntity.Item) {
                holder.getView<ImageView>(R.id.img_head).apply {
                    Glide.with(this)
                            .load(s.kfPhoto.toUrl())
                            .apply(RequestOptions.bitmapTransform(CircleCrop()).placeholder(R.mipmap.ic_store_head))
                            .into(this)
                }
                holder.getView<TextView>(R.id.tv_title).text = s.kfName
                // isEmpty also treats null as empty, so a missing goods name shows a dash.
                // Otherwise code and name are joined, e.g. code "A1" and name "Tea" give "[A1]Tea"
                // after the label.
                if (TextUtils.isEmpty(s.goodsName))
                    holder.getView<TextView>(R.id.tv_follow_goods).text = "关注商品：-"
                else
                    holder.getView<TextView>(R.id.tv_follow_goods).text = "关注商品：[${s.goodsCode}]${s.goodsName}"
                if (TextUtils.isEmpty(s.title)) holder.getView<TextView>(R.id.tv_topic).text = "话题：-"
                else holder.getView<TextView>(R.id.tv_topic).text = "话题：${s.title}"

                // Any isReply value other than 1 counts as unread and shows the marker.
                if (s.isReply != 1)
                    holder.getView<TextView>(R.id.tv_is_read).visibility = View.VISIBLE
                else
                    holder.getView<TextView>(R.id.tv_is_read).visibility = View.INVISIBLE
                holder.getView<TextView>(R.id.tv_time).text = s.updateDate
                holder.rootView.setOnClickListener {
                    // The local item and its marker are updated immediately, without waiting for
                    // the read request to return, so the row looks read even if that request
                    // fails.
                    refreshDataForMap(updateData, "customerServiceId" to s.customerServiceId, "type" to "2")
                    s.isReply = 1
                    val view=holder.getView<View>(R.id.tv_is_read)
                    view.visibility=View.INVISIBLE
                    this@UserZiXunActivity.startActivity<ServiceActivity>(Constant.EXTRA_ID to s.goodsId)
                }
            }

            override fun getEmptyLayoutResource() = R.layout.layout_empty
        }
        // Inside apply, a bare adapter would name the RecyclerView's own property, so the activity
        // field needs the qualified this.
        findViewById<RecyclerView>(R.id.recyclerView).apply { adapter = this@UserZiXunActivity.adapter }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ModifyNumSuccess(event: ModifyNumEvent) {
        // Any other message is ignored, so the web page opens only after a successful
        // modification.
        if (event.message == "Success") {
            getActivityData._reLoadData()
        }
    }
}
