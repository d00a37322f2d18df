/*
 * Shows a searchable goods list where each row can change how many of that item sit in the cart.
 * The intent can pre-fill the search text and run a first query. Cart changes go through three
 * requests: add, update and delete. Each request carries the new GoodsItem and the row's Goods,
 * and its success listener writes the result into UserInfoManger.shop and the row's amount, then
 * redraws the list. The list loader copies cart amounts onto freshly loaded goods, so the rows
 * match the cart.
 */
package com.cq.xlgj.ui.goods

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.goods.AddShopCarEntity
import com.cq.xlgj.entity.goods.GoodsItem
import com.cq.xlgj.entity.goods.GoodsListEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._EditTexts

import kotlinx.android.synthetic.main.activity_search_goods.*
import org.jetbrains.anko.startActivity

class SearchGoodsActivity : BaseActivity() {
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Goods>

    /**
     * initRequest must run before initData, because initData starts a query on listData. A first
     * query runs only when both the title and data extras exist. In that case id must also be
     * present, or the `!!` throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_goods)
        val title = intent?.getStringExtra(Intent.EXTRA_TITLE)
        val id = intent?.getStringExtra(Constant.EXTRA_ID)
        val data = intent?.getStringExtra(Constant.EXTRA_DATA)
        initView()
        initRequest()

        if (title != null && data != null) {
            iv_close.isFocusable = true
            iv_close.isFocusableInTouchMode = true
            initData(title, id!!, data)
        }
    }

    /**
     * Shows the given title in the search box and loads the list with a single filter parameter,
     * whose key is the id extra and whose value is the data extra.
     */
    private fun initData(title: String, id: String, data: String) {
        edit_message.setText(title)
        refreshDataForMap(listData, id to data)
    }

    /**
     * Assigned in initRequest. Any use before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listData: LoadData<GoodsListEntity>
    /**
     * Creates the list loader and the three cart loaders, and attaches their success listeners.
     * The cart listeners read requestParam[1] as the GoodsItem and requestParam[2] as the Goods.
     * These are the second and third arguments after the parameter map in each _refreshData call
     * in initView.
     */
    private fun initRequest() {
        listData = LoadData(Api.GetGoodsList, this)
        listData._setOnLoadingListener(object : SimpleRefreshListener<Api, GoodsListEntity>(recyclerView, listData) {
            override fun onLoadComplete(api: Api?, request: HttpRequest, result: IHttpResult<GoodsListEntity>) {
                // Amounts are set on the loaded goods before the result goes on to super, so rows
                // already in the cart show their stored count. Goods not in the cart keep their
                // loaded amount.
                val datas = result.getData().list
                datas?.forEach {
                    val shopItem = UserInfoManger.shop[it.id]
                    if (shopItem != null) {
                        it.amount = shopItem.goodsAmount
                    }
                }
                super.onLoadComplete(api, request, result)
                calc()
            }
        })

        updateData = LoadData<Void>(Api.UpdateShopcart, this)
        updateData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // Replaces the cart entry with the GoodsItem built for this request, so the cart
                // holds the amount that was sent.
                val shopcart = request.requestParam[1] as GoodsItem
                val goodsItem = request.requestParam[2] as GoodsListEntity.Goods
                UserInfoManger.shop.put(shopcart.goodsId, shopcart)
                goodsItem.amount = shopcart.goodsAmount
                adapter.notifyDataSetChanged()
                calc()
            }
        })
        deleteData = LoadData<Void>(Api.DelShopcart, this)
        deleteData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                val shopcart = request.requestParam[1] as GoodsItem
                val goodsItem = request.requestParam[2] as GoodsListEntity.Goods
                // After a delete, the entry is dropped from the cart and the row's amount goes to
                // 0. This hides its count and minus button on the next bind.
                UserInfoManger.shop.remove(shopcart.goodsId)
                goodsItem.amount = 0
                adapter.notifyDataSetChanged()
                calc()
            }
        })
        addData = LoadData<AddShopCarEntity>(Api.AddShopcart, this)
        addData._setOnLoadingListener(object : SimpleRequestListener<AddShopCarEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AddShopCarEntity>) {
                val shopcart = request.requestParam[1] as GoodsItem
                val goodsItem = request.requestParam[2] as GoodsListEntity.Goods
                // Stores the cart id returned by the server on the new entry. Later update and
                // delete requests for this goods send that id.
                shopcart.carId = result.getData().shopcartId
                UserInfoManger.shop.put(shopcart.goodsId, shopcart)
                goodsItem.amount = shopcart.goodsAmount
                adapter.notifyDataSetChanged()
                calc()
            }
        })
    }

    /**
     * Sums only the cart entries with a positive amount. For example, 2 of a 3.5 item plus 1 of a
     * 10.0 item gives count 3 and total 17.0. Both values stay local to this method.
     */
    private fun calc() {
        var count = 0
        var total = 0.0
        UserInfoManger.shop.values.forEach {
            if (it.goodsAmount > 0) {
                count += it.goodsAmount
                total += it.goodsAmount * it.goodsPrice
            }
        }
    }

    /**
     * Loaders for adding, updating and deleting cart entries. All three are assigned in
     * initRequest.
     */
    private lateinit var addData: LoadData<AddShopCarEntity>
    private lateinit var updateData: LoadData<Void>
    private lateinit var deleteData: LoadData<Void>

    /**
     * Wires the search box and builds the row adapter. Every click handler in a row reads the cart
     * at click time, not at bind time, so it always sees the latest entry for that goods.
     */
    private fun initView() {

        edit_message.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action starts a query. Returning false leaves the event
                // unconsumed in every case.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val etSearch = edit_message
                    val s = etSearch.text.toString()
                    _EditTexts._hideInputMethod(etSearch)
                    refreshData(s)
                }
                return false
            }
        })

        // Each bind resets visibility and click listeners, so reused row views show no state left
        // over from another goods.
        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Goods>(R.layout.item_category_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, data: GoodsListEntity.Goods) {
                holder.getView<ImageView>(R.id.iv_goods).apply {
                    var path = data.thumbs.toUrl()
                    Glide.with(this).load(path).into(this)
                }
                holder.getView<TextView>(R.id.tv_name).text = data.name
                // The sale price is formatted to two decimal places before the currency sign is
                // added.
                val format = _Doubles.format(data.salePrice, 2, true)
                holder.getView<TextView>(R.id.tv_price).text = "¥$format"

                // INVISIBLE rather than GONE keeps the row layout the same whether the goods is in
                // the cart or not.
                if (data.amount == 0) {
                    holder.getView<View>(R.id.tv_count).visibility = View.INVISIBLE
                    holder.getView<View>(R.id.iv_minus).visibility = View.INVISIBLE
                } else {
                    holder.getView<TextView>(R.id.tv_count).text = data.amount.toString()
                    holder.getView<View>(R.id.tv_count).visibility = View.VISIBLE
                    holder.getView<View>(R.id.iv_minus).visibility = View.VISIBLE
                }

                // Tapping the count opens a dialog pre-filled with the current amount. It lets the
                // user type a quantity directly.
                holder.getView<TextView>(R.id.tv_count).setOnClickListener {
                    val editText = LayoutInflater.from(this@SearchGoodsActivity).inflate(R.layout.layout_edittext, null, false) as EditText
                    _EditTexts._setText(editText, data.amount.toString())
                    val dialog = AlertDialog.Builder(this@SearchGoodsActivity)
                            .setTitle("请输入购买数量")
                            .setView(editText)
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", null)
                            .show()
                    // The positive button gets this listener after show(); returning early on
                    // empty input then closes nothing, as dismiss() is only reached after a
                    // request is sent.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val value = editText.text.toString()
                            if (value.isEmpty()) {
                                showToast("内容不能为空")
                                return
                            }
                            // Text that is not an integer or exceeds Int range sends nothing.
                            val count = value.toIntOrNull() ?: return
                            // A goods not yet in the cart gets an add request. A goods already in
                            // the cart gets an update with its cart id. Any parsed integer is sent
                            // unchanged.
                            var shopItem = UserInfoManger.shop[data.id]
                            if (shopItem == null) {
                                addData._refreshData(LinkedHashMap<String, Any?>()
                                        .apply { put("goodsId", data.id);put("amount", count) }, GoodsItem(data.id, count, data.salePrice), data)
                            } else {
                                updateData._refreshData(LinkedHashMap<String, Any?>()
                                        .apply { put("id", shopItem.carId);put("amount", count) }, GoodsItem(data.id, count, data.salePrice, shopItem.carId), data)
                            }
                            dialog.dismiss()
                        }
                    })
                }

                // When the goods is not in the cart, nothing happens. An amount above 1 is reduced
                // by one through an update, so 3 becomes 2. An amount of exactly 1 sends a delete,
                // with a GoodsItem whose amount is 0.
                holder.getView<ImageView>(R.id.iv_minus).setOnClickListener {
                    var shopItem = UserInfoManger.shop[data.id]
                    if (shopItem != null) {
                        if (shopItem.goodsAmount > 1) {
                            updateData._refreshData(LinkedHashMap<String, Any?>()
                                    .apply { put("id", shopItem.carId);put("amount", shopItem.goodsAmount - 1) }, GoodsItem(data.id, shopItem.goodsAmount - 1, data.salePrice, shopItem.carId), data)

                        } else {
                            deleteData._refreshData(LinkedHashMap<String, Any?>()
                                    .apply { put("id", shopItem.carId) }, GoodsItem(data.id, 0, data.salePrice, shopItem.carId), data)
                        }
                    }
                }

                // A first tap adds the goods with amount 1. Later taps update the cart entry to
                // its current amount plus one, so 2 becomes 3.
                holder.getView<ImageView>(R.id.iv_add).setOnClickListener {
                    var shopItem = UserInfoManger.shop[data.id]
                    if (shopItem == null) {
                        addData._refreshData(LinkedHashMap<String, Any?>().apply {
                            put("goodsId", data.id)
                            put("amount", "1")
                        }, GoodsItem(data.id, 1, data.salePrice), data
                        )

                    } else {
                        updateData._refreshData(LinkedHashMap<String, Any?>()
                                .apply { put("id", shopItem.carId);put("amount", shopItem.goodsAmount + 1) }, GoodsItem(data.id, shopItem.goodsAmount + 1, data.salePrice, shopItem.carId), data)
                    }
                }

                // Both the name and the image open the detail screen for this goods id.
                holder.getView<View>(R.id.tv_name).setOnClickListener { startActivity<GoodsDetailActivity>(Constant.EXTRA_ID to data.id) }
                holder.getView<View>(R.id.iv_goods).setOnClickListener { startActivity<GoodsDetailActivity>(Constant.EXTRA_ID to data.id) }
            }
        }
        recyclerView.adapter = adapter
    }

    /**
     * Runs a new list query with the typed text under the "paramStr" key. An empty string is sent
     * as well.
     */
    private fun refreshData(s: String) {
        refreshDataForMap(listData, "paramStr" to s)
    }
}
