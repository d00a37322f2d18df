/*
 * Shows a customer-service chat thread for one goods item, whose id must arrive in the launching
 * intent. On creation it loads the existing messages into an adapter that uses two layouts, and
 * the confirm button posts new text. A sent message does not appear right away. Its text is stored
 * in sendMessage and the input is cleared. Only when the send request succeeds is a row built from
 * that text and the current user's profile, then appended and scrolled into view.
 */
package com.selsaza.xlgo.ui.user

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._EditText
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.user.CustServiceEntity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.utils.refreshDataForMap
import com.selsaza.xlgo.utils.toUrl

class ServiceActivity : BaseActivity() {

    private lateinit var adapter: _BaseRecyclerAdapter<CustServiceEntity.Item>
    private lateinit var loadData: LoadData<CustServiceEntity>
    private lateinit var sendData: LoadData<Void>

    /**
     * Required here: the !! in onCreate throws if the intent lacks Constant.EXTRA_ID, and every
     * request sends this id.
     */
    private lateinit var goodsId: String
    /**
     * Carries the text from the click to sendData's success callback, because the Void result does
     * not return it.
     */
    private var sendMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service)
        goodsId = intent?.getStringExtra(Constant.EXTRA_ID)!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        sendData = LoadData(Api.SendCSContent, this)
        sendData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // The user's name and photo fill the customer fields, so a user with a non-blank
                // name gets the self layout through __getItemViewType.
                adapter._addItemToUpdate(CustServiceEntity.Item(sendMessage!!,null,UserInfoManger.user?.name,UserInfoManger.user?.photo,null,null))
                // itemCount - 1 is the row just added; with 5 items it scrolls to position 4.
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter.itemCount - 1)
            }
        })

        loadData = LoadData(Api.GetCustService, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<CustServiceEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CustServiceEntity>) {
                adapter._setItemToUpdate(result.data.list)
            }
        })

        // Requested once, on creation; after that the list grows only through the local append in
        // sendData's listener.
        loadData.refreshDataForMap("goodsId" to goodsId)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val message = findViewById<_EditText>(R.id.edit_message).text.toString()
                // Blank input sends nothing and leaves the field as it is.
                if(message.isNullOrBlank()) return
                // The field is cleared before the request completes, so if the send fails the text
                // is gone from the field but still held in sendMessage.
                findViewById<_EditText>(R.id.edit_message).setText("")
                sendMessage = message
                sendData.refreshDataForMap("goodsId" to goodsId,"content" to message)
            }
        })

        adapter = object : _BaseRecyclerAdapter<CustServiceEntity.Item>() {
            // Messages without a customer name come from the service agent
            override fun __getItemViewType(position: Int): Int {
                val name = getItem(position).customerName
                if (name.isNullOrBlank()) {
                    return 0
                }
                return 1
            }
            // Type 0 maps to the agent layout and type 1 to the user's own layout; both layouts
            // must contain the tv_message and iv_header views that bindViewHolder reads.
            override fun getLayoutResource(viewType: Int): Int {
                if (viewType == 0) {
                    return R.layout.item_service_kefu
                }
                return R.layout.item_service_self
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CustServiceEntity.Item) {
                holder.getView<TextView>(R.id.tv_message).text = s.content
                // Works out the type again from customerName, so the avatar matches the chosen
                // layout: agent rows load workerPhoto and user rows load customerPhoto, each
                // cropped to a circle.
                if (getItemViewType(position) == 0) {
                    val imageView = holder.getView<ImageView>(R.id.iv_header)
                    Glide.with(imageView).load(s.workerPhoto.toUrl()).apply(RequestOptions.bitmapTransform(CircleCrop())).into(imageView)
                }else{
                    val imageView = holder.getView<ImageView>(R.id.iv_header)
                    Glide.with(imageView).load(s.customerPhoto.toUrl()).apply(RequestOptions.bitmapTransform(CircleCrop())).into(imageView)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

}
