/*
 * Shows the shopping cart as a list where each row can have its quantity changed, be checked, be
 * deleted or open the product detail, and keeps a running total of the checked rows. Four LoadData
 * loaders talk to the cart API. The list load fills the adapter and rebuilds UserInfoManger.shop.
 * Update, delete and bulk-delete responses then change one row, remove one row or reload the whole
 * list. Checked state lives on the Goods objects themselves, and calcPrice recomputes the total
 * from them after every change. Confirming sends the checked goods as JSON to ConfirmOrderActivity
 * and reloads the cart when that screen returns RESULT_OK.
 */
package com.selsaza.xlgo.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseFragment
import com.selsaza.xlgo.entity.goods.GoodsItem
import com.selsaza.xlgo.entity.user.ShopCarEntity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.ui.goods.ConfirmOrderActivity
import com.selsaza.xlgo.ui.goods.GoodsDetailActivity
import com.selsaza.xlgo.utils.refreshDataForMap
import com.selsaza.xlgo.utils.toUrl
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.json.JSONArray
import org.json.JSONObject

class CarFragment : BaseFragment() {


    /**
     * Request code for ConfirmOrderActivity; onActivityResult reloads only when both this code and
     * RESULT_OK come back.
     */
    private val REQUEST_REFRESH_ID = 77

    private lateinit var adapter: _BaseRecyclerAdapter<ShopCarEntity.Goods>

    /**
     * Nullable and set in initRequest, so refreshData and the bulk-delete callback do nothing if
     * called before then.
     */
    private var carsData: LoadData<ShopCarEntity>? = null

    private lateinit var deleteData: LoadData<Void>

    private lateinit var deleteSelectData: LoadData<Void>

    /**
     * Its requests carry two params: a map with id and amount, then the Goods row itself, which
     * the callback reads back by index.
     */
    private lateinit var updateData: LoadData<Void>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_car, container, false)
    }


    /**
     * initView must run first because the loader callbacks and refreshData use the adapter it
     * creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }


    private fun initRequest() {

        carsData = LoadData(Api.GetShopcartList, this)
        carsData!!._setOnLoadingListener(object : SimpleRequestListener<ShopCarEntity>() {

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<ShopCarEntity>) {
                // The shop map is rebuilt from scratch on each load, keyed by goodsId, so a
                // repeated goodsId keeps only the last entry.
                UserInfoManger.shop.clear()
                result.data.list?.forEach {
                    // Reloaded rows take the current select-all state, so if that box is ticked
                    // every reloaded row comes back checked.
                    it.isCheck = view!!.findViewById<CheckBox>(R.id.checkbox)?.isChecked ?: false
                    UserInfoManger.shop.put(it.goodsId, GoodsItem(it.goodsId, it.goodsAmount, it.goodsSalePrice, it.id))
                }
                // Both a null and an empty list hide the bottom toolbar and the right title
                // action.
                if (result.data.list.isNullOrEmpty()) {
                    view!!.findViewById<LinearLayout>(R.id.layout_tools)?.visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_titleBar_right).visibility = View.GONE
                } else {
                    view!!.findViewById<LinearLayout>(R.id.layout_tools)?.visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_titleBar_right).visibility = View.VISIBLE

                }
                adapter._setItemToUpdate(result.data.list)
                calcPrice()
            }

        })

        updateData = LoadData(Api.UpdateShopcart, this)
        updateData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // requestParam[1] is the Goods passed to _refreshData and [0] is its map; for
                // example amount 3 sets goodsAmount to 3, but only once the server succeeds.
                val data = request.requestParam[1] as? ShopCarEntity.Goods
                data?.goodsAmount = (request.requestParam[0] as Map<String, Any>)["amount"].toString().toInt()
                // An unchecked row is not part of the total, so the total only needs recomputing
                // when the row is checked.
                if (data?.isCheck == true) {
                    calcPrice()
                }
                adapter.notifyDataSetChanged()
            }
        })

        deleteData = LoadData(Api.DelShopcart, this)
        deleteData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // Removes the same Goods object handed to deleteData, then recomputes the total
                // without it.
                adapter._removeItemToUpdate(request.requestParam[1] as? ShopCarEntity.Goods)
                calcPrice()
            }
        })

        deleteSelectData = LoadData(Api.DelShopcarts, this)
        deleteSelectData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // Bulk delete does not remove rows locally; it reloads the whole list, which also
                // rebuilds the shop map.
                carsData?._reLoadData(true)
            }
        })

        refreshData()
    }


    private fun initView() {

        // Inside MainActivity the back button is hidden; elsewhere it closes the screen.
        if (activity is MainActivity) {
            view!!.findViewById<ImageView>(R.id.tv_titleBar_back).visibility = View.GONE
        } else {
            view!!.findViewById<ImageView>(R.id.tv_titleBar_back).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.tv_titleBar_back).setOnClickListener {
                finish()
            }
        }


        // The toolbar stays hidden until the first list load finds items.
        view!!.findViewById<LinearLayout>(R.id.layout_tools).visibility = View.GONE

        adapter = object : _BaseRecyclerAdapter<ShopCarEntity.Goods>(R.layout.item_shopcar) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ShopCarEntity.Goods) {
                holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                holder.getView<TextView>(R.id.tv_price).text = "¥${s.goodsSalePrice}"
                holder.getView<ImageView>(R.id.iv_goods).let { Glide.with(it).load(s.goodsThumbs.toUrl()).into(it) }
                holder.getView<TextView>(R.id.tv_count).text =s.goodsAmount.toString()
                holder.getView<View>(R.id.iv_minus).setOnClickListener {
                    // A press at amount 1 sends nothing, so this button never takes the quantity
                    // below 1; the delete button removes the row instead.
                    if (s.goodsAmount > 1) {
                        updateData._refreshData(mapOf("id" to s.id,"amount" to s.goodsAmount - 1),s)
                    }
                }
                holder.getView<View>(R.id.iv_add).setOnClickListener {
                    // Only the request is sent here; the displayed count changes in the update
                    // callback after the server answers.
                    updateData._refreshData(mapOf("id" to s.id,"amount" to (s.goodsAmount + 1)),s)
                }
                holder.getView<CheckBox>(R.id.checkbox).isChecked = s.isCheck
                holder.getView<View>(R.id.layout_check).setOnClickListener {
                    // The model flag is flipped first, and the row checkbox then mirrors it.
                    s.isCheck = !s.isCheck
                    holder.getView<CheckBox>(R.id.checkbox).isChecked = s.isCheck
                    // the select-all box is only ticked once every item is checked
                    if (s.isCheck) {
                        val allChecked = listData.all { it.isCheck }
                        if (allChecked) {
                            view!!.findViewById<CheckBox>(R.id.checkbox).isChecked = true
                        }
                    } else {
                        // Unchecking any single row always clears select-all.
                        view!!.findViewById<CheckBox>(R.id.checkbox).isChecked = false
                    }
                    calcPrice()
                }
                holder.getView<View>(R.id.tv_delete).setOnClickListener {
                    // The Goods is passed as the second param so the delete callback knows which
                    // row to drop.
                    deleteData._refreshData(mutableMapOf("id" to s.id),s)
                }

                holder.getView<View>(R.id.tv_name).setOnClickListener {
                    startActivity<GoodsDetailActivity>(Constant.EXTRA_ID to s.goodsId)
                }

            }

        }

        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The title action, select-all box and confirm button all route to onClick through the
        // fragment.
        view!!.findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)

        view!!.findViewById<CheckBox>(R.id.checkbox).setOnClickListener(this)

        view!!.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

    }

    @SuppressLint("SetTextI18n")
    fun calcPrice() {
        var price = 0.0
        adapter?.listData?.forEach {
            if (it.isCheck) {
                price += it.goodsAmount * it.goodsSalePrice
            }
        }
        view!!.findViewById<TextView>(R.id.tv_total)?.run {
            text = "合计: ¥" + _Doubles.format(price, 2, true)
        }
    }


    fun refreshData() {
        // Only starts the request; the adapter is filled later in the carsData listener.
        carsData?._refreshData()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.checkbox -> {
                // Copies the select-all box's new state onto every row.
                adapter.listData.forEach {
                    it.isCheck = view!!.findViewById<CheckBox>(R.id.checkbox).isChecked
                    adapter.notifyDataSetChanged()
                }
                calcPrice()
            }
            R.id.tv_titleBar_right -> {
                // The right title text works as a two-state toggle. The first state resets every
                // check and switches to delete mode. The second sends the comma-joined ids of
                // checked rows, such as "5,9", then switches back. The label switches back even
                // when nothing is checked and no request is sent.
                if ("编辑" == view!!.findViewById<TextView>(R.id.tv_titleBar_right).text.toString()) {
                    view!!.findViewById<TextView>(R.id.tv_titleBar_right).text = "删除"
                    view!!.findViewById<CheckBox>(R.id.checkbox).isChecked = false
                    adapter.listData.forEach {
                        it.isCheck = false
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    val checkedIds = adapter.listData.filter { it.isCheck }.joinToString(",") { it.id }
                    if (checkedIds.isNotBlank()) {
                        deleteSelectData.refreshDataForMap("shopcartIds" to checkedIds)
                    }
                    view!!.findViewById<TextView>(R.id.tv_titleBar_right).text = "编辑"
                }
            }
            R.id.tv_confirm -> {
                // Only checked rows go to the order screen.
                val checkedGoods = ArrayList<ShopCarEntity.Goods>()
                adapter.listData.forEach {
                    if (it.isCheck) {
                        checkedGoods.add(it)
                    }
                }

                // With no checked row a toast is shown and no screen opens.
                if (checkedGoods.isEmpty()) {
                    showToast("请选择商品")
                    return
                }

                // Builds an array of {amount, goodsId} objects, one per checked row, passed as a
                // string extra.
                val jsonArray = JSONArray()
                checkedGoods.forEach {
                    val jsonObject =  JSONObject()
                    jsonObject.put("amount",it.goodsAmount)
                    jsonObject.put("goodsId",it.goodsId)
                    jsonArray.put(jsonObject)
                }

                startActivityForResult<ConfirmOrderActivity>(REQUEST_REFRESH_ID,  Constant.EXTRA_DATA to jsonArray.toString())

            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed order leaves the cart as it is; only a RESULT_OK reply with the
        // matching code reloads it.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_REFRESH_ID) {
            refreshData()
        }
    }
}
