/*
 * Shows a customer-service conversation and sends the user's messages, optionally tied to a goods
 * id taken from the launching intent. The conversation is loaded once at start, and a Handler
 * reloads it every 10 seconds until the activity finishes; each load replaces the whole adapter
 * list. Sending clears the input, keeps the text in sendMessage and posts it. Only after the send
 * succeeds is a local item built from that text, the current time and the logged-in user's data
 * appended. The adapter picks one of two layouts per item depending on whether that item carries a
 * customer name.
 */
package com.cq.xlgj.ui.user

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.user.CustServiceEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.TimeUtils
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_service.*

class ServiceActivity : BaseActivity() {

    lateinit private var adapter: _BaseRecyclerAdapter<CustServiceEntity.Item>

    lateinit private var loadData: LoadData<CustServiceEntity>

    lateinit private var sendData: LoadData<Void>

    // When null or empty, loads and sends go without a goodsId key; otherwise every request
    // includes it.
    private var goodsId: String? = null

    // Set just before each send and read by the send success callback to build the appended item.
    private var sendMessage: String? = null

    // Ensures that only the first completed load jumps to the newest message; later periodic
    // reloads do not scroll.
    private var isFirstLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service)

        goodsId = intent?.getStringExtra(Constant.EXTRA_ID)

        initView()

        initRequest()
    }

    private fun initRequest() {

        sendData = LoadData(Api.SendCSContent,this)
        sendData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // The item takes the current time in millis as a string, the same form that
                // bindViewHolder parses with toLong, plus the logged-in user's name and photo.
                adapter._addItemToUpdate(CustServiceEntity.Item(sendMessage!!,TimeUtils.getNowMills().toString(),UserInfoManger.user?.name,UserInfoManger.user?.photo,null,null))
                recyclerView.scrollToPosition(adapter.itemCount-1)
            }
        })

        loadData = LoadData(Api.GetCustService,this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<CustServiceEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CustServiceEntity>) {

                // The server list replaces the adapter contents, so a locally appended message is
                // kept only until the next reload returns.
                adapter._setItemToUpdate(result.data.list)

                if(isFirstLoad){
                    recyclerView.scrollToPosition(adapter.itemCount-1)
                    isFirstLoad = false
                }
            }
        })

        refreshData()

        // The first periodic reload is queued 10 seconds after the initial one; after that the
        // runnable reschedules itself.
        handler.postDelayed(runnable,10000)
    }

    private fun refreshData() {
        // For example, an intent without EXTRA_ID gives a request with no parameters, while a
        // goods id gives a request with goodsId set to that id.
        if (TextUtils.isEmpty(goodsId)) {
            loadData.refreshDataForMap()
        } else {
            loadData.refreshDataForMap("goodsId" to goodsId!!)
        }
    }

    private fun initView() {

        tv_confirm.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val message = edit_message.text.toString()
                if(message.isNullOrBlank()){
                    return
                }
                // The field is cleared before the request goes out, so text that fails to send is
                // not restored.
                edit_message.setText("")

                sendMessage = message

                if (TextUtils.isEmpty(goodsId)) {
                    sendData.refreshDataForMap("content" to message)
                } else {
                    sendData.refreshDataForMap("goodsId" to goodsId!!, "content" to message)
                }

            }
        })

        adapter = object : _BaseRecyclerAdapter<CustServiceEntity.Item>() {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: CustServiceEntity.Item) {
                val content = holder.getView<TextView>(R.id.tv_message)
                content.text = item.content

                // Type 0 shows the worker's photo and type 1 the customer's; both fall back to the
                // same placeholder.
                if(getItemViewType(position) == 0){
                    val photo = holder.getView<ImageView>(R.id.iv_header)
                    val url = toUrl(item.workerPhoto)
                    Glide.with(photo).load(url).apply(RequestOptions.bitmapTransform(CircleCrop()).placeholder(R.mipmap.ic_store_head)).into(photo)

                }else{
                    val photo = holder.getView<ImageView>(R.id.iv_header)
                    val url = toUrl(item.customerPhoto)
                    Glide.with(photo).load(url).apply(RequestOptions.bitmapTransform(CircleCrop()).placeholder(R.mipmap.ic_store_head)).into(photo)
                }


                // createDate must be a non-null string of milliseconds, because toLong is called
                // on it directly.
                holder.getView<TextView>(R.id.tv_time).text = TimeUtils.millis2String(item.createDate!!.toLong())
            }

            override fun getLayoutResource(viewType: Int): Int {
                if(viewType == 0) {
                    return R.layout.item_service_kefu
                }
                return R.layout.item_service_self
            }

            // 0: message from customer service (no customer name), 1: own message
            override fun __getItemViewType(position: Int): Int {
                val item = getItem(position)
                if(item.customerName==null || item.customerName!!.isBlank()){
                    return 0
                }
                return 1
            }
        }
        recyclerView.adapter = adapter
    }

    // Created with the no-argument constructor during activity construction, so the runnable runs
    // on the main thread's Looper.
    private val handler = Handler()

    // Reloads the conversation every 10 seconds until the activity finishes
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            // Stops the loop as soon as finishing begins, before onDestroy removes the callback.
            if(isFinishing){
                return
            }
            refreshData()

            postDelayed()

        }
    }

    // Queues the next reload 10 seconds from now; it is called at the end of each runnable run.
    fun postDelayed(){
        handler.postDelayed(runnable, 10000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any queued reload so that the pending runnable no longer refers to the destroyed
        // activity.
        handler.removeCallbacks(runnable)
    }
}
