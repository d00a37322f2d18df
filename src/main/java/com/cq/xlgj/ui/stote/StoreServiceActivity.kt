/*
 * Shows one customer service conversation for the item passed in the "s" extra and lets the user
 * send messages into it. On create, initView fills the goods and topic header and builds the chat
 * adapter, and then initRequest sets up two loaders. loadData fetches the whole conversation and
 * replaces the list. sendData posts a message and appends it locally on success. A Handler repeats
 * the fetch every 10 seconds until onDestroy removes the pending callback.
 */
package com.cq.xlgj.ui.stote

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.user.ConsultingMessageEntity
import com.cq.xlgj.entity.user.CustServiceEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.ui.goods.GoodsDetailActivity
import com.cq.xlgj.utils.MLog
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.cq.xlgj.widget.TitleBarView
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._EditText
import org.jetbrains.anko.startActivity

class StoreServiceActivity : BaseActivity() {
    /**
     * Set from the "s" extra in onCreate before initView and initRequest read it, and it supplies
     * the customerServiceId sent with both the fetch and the send request.
     */
    private lateinit var item: ConsultingMessageEntity.Item
    private lateinit var loadData: LoadData<CustServiceEntity>
    private lateinit var sendData: LoadData<Void>
    /**
     * Holds the text of the latest send so the send completion listener can append it, because the
     * input field is already cleared by then.
     */
    private var sendMessage: String? = null
    /**
     * True until the first successful load, so only that load scrolls to the newest message and
     * later polls do not scroll.
     */
    private var isFirstLoad = true

    private val handler = Handler()
    // Reloads the conversation every 10 seconds until the activity finishes
    private val runnable = object : Runnable {
        override fun run() {
            if (isFinishing) return
            refreshData()
            postDelayed()
        }
    }

    /**
     * Schedules one more run 10000 ms later and is called at the end of each run, so the polling
     * chains itself one step at a time.
     */
    fun postDelayed() {
        handler.postDelayed(runnable, 10000)
    }

    private lateinit var adapter: _BaseRecyclerAdapter<CustServiceEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_service)
        // The cast to a non-null type throws if the extra is missing or is of another type.
        item = intent?.getSerializableExtra("s") as ConsultingMessageEntity.Item
        setTitle(intent?.getStringExtra("title"))
        // initView must run first, because the load listeners set up in initRequest use the
        // adapter that initView creates.
        initView()
        initRequest()
    }

    private fun initRequest() {
        sendData = LoadData(Api.SendCSCToUser, this)
        sendData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // The server result is not read; a local item is built from sendMessage and the
                // current user's name and photo, added to the list, and the list scrolls to the
                // end.
                adapter._addItemToUpdate(CustServiceEntity.Item(sendMessage!!, null, UserInfoManger.user?.name, UserInfoManger.user?.photo, null, null))
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter.itemCount - 1)
            }
        })
        loadData = LoadData(Api.GetCSById, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<CustServiceEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CustServiceEntity>) {
                // Each poll replaces the whole list with the server's list, so a locally appended
                // message is then shown as whatever the server returned.
                adapter._setItemToUpdate(result.data.list)
                if (isFirstLoad) {
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter.itemCount - 1)
                    isFirstLoad = false
                }
            }
        })
        // Fetches once right away and then starts the 10-second chain; each run posts the next
        // one.
        refreshData()
        handler.postDelayed(runnable, 10000)
    }

    private fun refreshData() {
        loadData.refreshDataForMap("customerServiceId" to item.customerServiceId)
    }

    private fun initView() {
        findViewById<TitleBarView>(R.id.title_bar).setTitle(item.customerName)
        // The goods image is shown only when goodsImg is non-empty and is hidden otherwise.
        if (!TextUtils.isEmpty(item.goodsImg)) {
            findViewById<ImageView>(R.id.img_goods).visibility = View.VISIBLE
            Glide.with(findViewById<ImageView>(R.id.img_goods)).load(item.goodsImg.toUrl()).into(findViewById(R.id.img_goods))
        } else {
            findViewById<ImageView>(R.id.img_goods).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(item.goodsName)) {
            // Puts the goods code in brackets before the name, so code A12 and name Tea give
            // "[A12]Tea" after the label; when there is no name, a dash is shown instead.
            findViewById<TextView>(R.id.tv_follow_goods).text = "关注商品：" + "[" + item.goodsCode + "]" + item.goodsName
        } else {
            findViewById<TextView>(R.id.tv_follow_goods).text = "关注商品：" + "-"

        }
        if (!TextUtils.isEmpty(item.title)) {
            findViewById<TextView>(R.id.tv_topic).text = "话题：" + item.title
        } else {
            findViewById<TextView>(R.id.tv_topic).text = "话题：" + "-"
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val text = findViewById<_EditText>(R.id.edit_message).text.toString()
            // Blank input, empty or whitespace only, is ignored; the field is cleared before the
            // request goes out.
            if (text.isBlank()) return@setOnClickListener
            findViewById<_EditText>(R.id.edit_message).setText("")
            sendMessage = text
            sendData.refreshDataForMap("customerServiceId" to item.customerServiceId, "content" to text)
        }
        adapter = object : _BaseRecyclerAdapter<CustServiceEntity.Item>() {
            override fun __getItemViewType(position: Int): Int {
                // Items with a blank customerName get view type 1, which maps to the self layout,
                // and all others get type 0, the kefu layout.
                return if (getItem(position).customerName.isNullOrBlank()) 1 else 0
            }

            override fun getLayoutResource(viewType: Int): Int {
                return if (viewType == 0) R.layout.item_service_kefu else R.layout.item_service_self
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: CustServiceEntity.Item) {
                holder.getView<TextView>(R.id.tv_message).text = item.content
                // Type 1 rows have a blank name, so tvName is only written for type 0 rows.
                if (!getItem(position).customerName.isNullOrBlank()) {
                    holder.getView<TextView>(R.id.tvName).text = item.customerName
                }
                // Type 0 rows load workerPhoto and type 1 rows load customerPhoto, both cropped to
                // a circle with the store head icon as placeholder.
                if (getItemViewType(position) == 0) {
                    Glide.with(holder.getView<ImageView>(R.id.iv_header)).load(item.workerPhoto.toUrl())
                            .apply(RequestOptions.bitmapTransform(CircleCrop()).placeholder(R.mipmap.ic_store_head))
                            .into(holder.getView<ImageView>(R.id.iv_header))
                } else {
                    Glide.with(holder.getView<ImageView>(R.id.iv_header)).load(item.customerPhoto.toUrl())
                            .apply(RequestOptions.bitmapTransform(CircleCrop()).placeholder(R.mipmap.ic_store_head))
                            .into(holder.getView<ImageView>(R.id.iv_header))
                }
                holder.getView<TextView>(R.id.tv_time).text = item.createDate
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<LinearLayout>(R.id.good_layout).setOnClickListener {
            MLog.e(item.goodsId)
            // Opens goods detail only when goodsId is non-empty, passing it under
            // Constant.EXTRA_ID together with "bottom" set to "1".
            if (!TextUtils.isEmpty(item.goodsId)) {
                startActivity<GoodsDetailActivity>(Constant.EXTRA_ID to item.goodsId, "bottom" to "1")
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the pending poll stops the Handler from calling refreshData after destruction;
        // the isFinishing check in the runnable also ends the chain.
        handler.removeCallbacks(runnable)
    }
}
