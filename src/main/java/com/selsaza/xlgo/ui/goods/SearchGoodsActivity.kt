/*
 * Shows a searchable goods list where each row can add, raise, lower or remove the item in the
 * shopping cart. onCreate builds the views, then the requests, and if started with a title and
 * data it fills the search box and loads a list at once. UserInfoManger.shop, keyed by goods id,
 * is the shared cart state: list results copy their amounts from it, and the cart request
 * listeners write to it and to the row's Goods only after the server answers. Row clicks pass a
 * GoodsItem and the Goods as extra request arguments, which the listeners read back at
 * requestParam indices 1 and 2.
 */
package com.selsaza.xlgo.ui.goods

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._EditTexts
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.goods.AddShopCarEntity
import com.selsaza.xlgo.entity.goods.GoodsItem
import com.selsaza.xlgo.entity.goods.GoodsListEntity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.utils.refreshDataForMap
import com.selsaza.xlgo.utils.toUrl

import kotlinx.android.synthetic.main.activity_search_goods.*
import org.jetbrains.anko.startActivity

class SearchGoodsActivity : BaseActivity() {

    private lateinit var listData: LoadData<GoodsListEntity>
    private lateinit var updateData: LoadData<Void>
    private lateinit var deleteData: LoadData<Void>
    private lateinit var addData: LoadData<AddShopCarEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Goods>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_goods)
        val title = intent?.getStringExtra(Intent.EXTRA_TITLE)
        val id = intent?.getStringExtra(Constant.EXTRA_ID)
        val data = intent?.getStringExtra(Constant.EXTRA_DATA)
        // initView must run before any request completes, because the cart listeners call
        // adapter.notifyDataSetChanged.
        initView()
        // Must precede initData, since listData is lateinit and initData uses it.
        initRequest()
        if (title != null && data != null) {
            iv_close.isFocusable = true
            iv_close.isFocusableInTouchMode = true
            // A caller that passes a title and data must also pass EXTRA_ID, or the !! throws.
            initData(title, id!!, data)
        }
    }

    private fun initData(title: String, id: String, data: String) {
        edit_message.setText(title)
        // Sends one parameter whose key is the EXTRA_ID string and whose value is the EXTRA_DATA
        // string.
        listData.refreshDataForMap(id to data)
    }

    private fun initRequest() {
        listData = LoadData(Api.GetGoodsList, this)
        listData._setOnLoadingListener(object : SimpleRefreshListener<Api, GoodsListEntity>(recyclerView, listData) {
            override fun onLoadComplete(api: Api?, request: HttpRequest, result: IHttpResult<GoodsListEntity>) {
                //计算商品数量
                result.data.list?.forEach {
                    (UserInfoManger.shop[it.id])?.run { it.amount = goodsAmount }
                }
                super.onLoadComplete(api, request, result)
                calc()
            }
        })

        updateData = LoadData(Api.UpdateShopcart, this)
        updateData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // Index 0 holds the parameter map, and indices 1 and 2 are the extra arguments
                // given to _refreshData in the row click handlers.
                val shop = request.requestParam[1] as GoodsItem
                val item = request.requestParam[2] as GoodsListEntity.Goods
                UserInfoManger.shop[shop.goodsId] = shop
                item.amount = shop.goodsAmount
                calc()
                adapter.notifyDataSetChanged()
            }
        })

        deleteData = LoadData(Api.DelShopcart, this)
        deleteData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                val shop = request.requestParam[1] as GoodsItem
                val item = request.requestParam[2] as GoodsListEntity.Goods
                // Removing the cart entry makes the next add press take the addData path again.
                UserInfoManger.shop.remove(shop.goodsId)
                item.amount = 0
                calc()
                adapter.notifyDataSetChanged()
            }
        })

        addData = LoadData(Api.AddShopcart, this)
        addData._setOnLoadingListener(object : SimpleRequestListener<AddShopCarEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AddShopCarEntity>) {
                val item = request.requestParam[1] as GoodsItem
                val goods = request.requestParam[2] as GoodsListEntity.Goods
                // The new cart id from the server is stored, so later update and delete calls can
                // send it as "id".
                item.carId = result.data.shopcartId
                UserInfoManger.shop[item.goodsId] = item
                goods.amount = item.goodsAmount
                calc()
                adapter.notifyDataSetChanged()
            }
        })
    }

    private fun initView() {
        edit_message.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val message = edit_message.text.toString()
                _EditTexts._hideInputMethod(edit_message)
                refreshData(message)
                // Both branches return false, so the editor's own action handling still runs after
                // a search.
                return@OnEditorActionListener false
            }
            return@OnEditorActionListener false
        })

        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Goods>(R.layout.item_category_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsListEntity.Goods) {
                s.run {
                    holder.getView<ImageView>(R.id.iv_goods).run {
                        Glide.with(this).load(s.thumbs.toUrl()).into(this)
                    }
                    holder.getView<TextView>(R.id.tv_name).text = name
                    holder.getView<TextView>(R.id.tv_price).text = "¥" + _Doubles.format(salePrice, 2, true)
                    // INVISIBLE rather than GONE keeps the row layout the same width when the
                    // amount is zero.
                    if (amount == 0) {
                        holder.getView<View>(R.id.tv_count).visibility = View.INVISIBLE
                        holder.getView<View>(R.id.iv_minus).visibility = View.INVISIBLE
                    } else {
                        holder.getView<TextView>(R.id.tv_count).text = amount.toString()
                        holder.getView<View>(R.id.tv_count).visibility = View.VISIBLE
                        holder.getView<View>(R.id.iv_minus).visibility = View.VISIBLE
                    }

                    holder.getView<ImageView>(R.id.iv_minus).setOnClickListener {
                        (UserInfoManger.shop[id])?.let {
                            val param = LinkedHashMap<String, Any?>()
                            // An amount of 3 sends an update to 2, while an amount of 1 deletes
                            // the cart entry instead of updating it to 0.
                            if (it.goodsAmount > 1) {
                                param["id"] = it.carId
                                param["amount"] = it.goodsAmount - 1
                                updateData._refreshData(param, GoodsItem(id, it.goodsAmount - 1, salePrice, it.carId), s)
                            } else {
                                param["id"] = it.carId
                                deleteData._refreshData(param, GoodsItem(id, 0, salePrice, it.carId), s)
                            }
                        }
                    }

                    holder.getView<ImageView>(R.id.iv_add).setOnClickListener {
                        (UserInfoManger.shop[id])?.let {
                            val param = LinkedHashMap<String, Any?>()
                            param["id"] = it.carId
                            param["amount"] = it.goodsAmount + 1
                            updateData._refreshData(param, GoodsItem(id, it.goodsAmount + 1, salePrice, it.carId), s)
                        } ?: run {
                            val param = LinkedHashMap<String, Any?>()
                            param["goodsId"] = id
                            // Sent as the string "1", while the local GoodsItem uses the number 1
                            // and has no cart id until addData succeeds.
                            param["amount"] = "1"
                            addData._refreshData(param, GoodsItem(id, 1, salePrice), s)
                        }
                    }

                    holder.getView<View>(R.id.tv_name).setOnClickListener {
                        this@SearchGoodsActivity.startActivity<GoodsDetailActivity>(Constant.EXTRA_ID to id)
                    }

                    holder.getView<View>(R.id.iv_goods).setOnClickListener {
                        this@SearchGoodsActivity.startActivity<GoodsDetailActivity>(Constant.EXTRA_ID to id)
                    }
                }
            }
        }
        recyclerView.adapter = adapter
    }

    private fun calc() {
        var price = 0.0
        var count = 0
        // Only entries with a positive amount count. For entries of 2 at 3.5 and 1 at 4.0, price
        // ends at 11.0 and count at 3.
        UserInfoManger.shop.values.forEach {
            if (it.goodsAmount > 0) {
                price += it.goodsAmount * it.goodsPrice
                count += it.goodsAmount
            }
        }
    }

    private fun refreshData(message: String) {
        // A typed search sends its text under "paramStr" and does not use the id-based parameter
        // from initData.
        listData.refreshDataForMap("paramStr" to message)
    }
}
