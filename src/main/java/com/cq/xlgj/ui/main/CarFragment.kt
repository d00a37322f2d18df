/*
 * Runs a shopping-cart screen: it loads the cart from the server into a RecyclerView and lets the
 * user change quantities, select items, delete one or many, and go to checkout with the selection.
 * Four LoadData requests share the work: carsData fetches the list, while updateData, deleteData
 * and deleteSelectData send changes and then either patch the item in place or reload the whole
 * list. Selection lives in each Goods item's isCheck flag, and calcPrice sums the checked items
 * into the total label. initView must run before initRequest, because the request callbacks and
 * calcPrice use the adapter it creates. An OK result from the detail or order screen triggers a
 * reload.
 */
package com.cq.xlgj.ui.main

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseFragment
import com.cq.xlgj.entity.goods.GoodsItem
import com.cq.xlgj.entity.user.ShopCarEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.ui.goods.ConfirmOrderActivity
import com.cq.xlgj.ui.goods.GoodsDetailActivity
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles

import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivityForResult
import org.json.JSONArray
import org.json.JSONObject

class CarFragment : BaseFragment(), View.OnClickListener {

    /**
     * Nullable and created in initRequest; calls go through ?. so they do nothing before that
     * point.
     */
    private var carsData: LoadData<ShopCarEntity>? = null
    /**
     * These three are lateinit and only assigned in initRequest, so item clicks cannot reach them
     * before then.
     */
    private lateinit var updateData: LoadData<Void>
    private lateinit var deleteData: LoadData<Void>
    private lateinit var deleteSelectData: LoadData<Void>

    /**
     * Assigned in initView; its listData holds the Goods objects whose isCheck flags drive the
     * total, the delete list and checkout.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<ShopCarEntity.Goods>


    /**
     * Shared by the goods-detail and confirm-order launches, so an OK result from either one
     * reloads the cart.
     */
    private val REQUEST_REFRESH_ID = 77


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_car, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: initRequest ends with refreshData, and its callbacks touch the adapter
        // that initView creates.
        initView()
        initRequest()
    }

    private fun initRequest() {
        carsData = LoadData<ShopCarEntity>(Api.GetShopcartList, this)
        carsData!!._setOnLoadingListener(object : SimpleRequestListener<ShopCarEntity>() {
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<ShopCarEntity>) {
                        // Rebuilds the shared UserInfoManger.shop map from scratch, keyed by
                        // goodsId, so goods no longer in the cart drop out; a duplicate goodsId
                        // keeps the last one put.
                        UserInfoManger.shop.clear()
                        result.data.list?.forEach { goods ->
                            goods.isCheck = view?.findViewById<CheckBox>(R.id.checkbox)?.isChecked ?: false
                            UserInfoManger.shop.put(goods.goodsId,
                                    GoodsItem(goods.goodsId, goods.goodsAmount, goods.goodsSalePrice, goods.id))
                        }

                        val list = result.data.list
                        // A null or empty list hides the bottom tools and the edit/delete title
                        // button; a non-empty list shows them again.
                        if (list.isNullOrEmpty()) {
                            view?.findViewById<LinearLayout>(R.id.layout_tools)?.visibility = View.GONE
                            view?.findViewById<TextView>(R.id.tv_titleBar_right)?.visibility = View.GONE
                        } else {
                            view?.findViewById<LinearLayout>(R.id.layout_tools)?.visibility = View.VISIBLE
                            view?.findViewById<TextView>(R.id.tv_titleBar_right)?.visibility = View.VISIBLE
                        }

                        // The total is recomputed after the swap because the new items carry fresh
                        // isCheck values.
                        adapter._setItemToUpdate(result.data.list)
                        calcPrice()

                    }
                })

        updateData = LoadData<Void>(Api.UpdateShopcart, this)
        updateData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                        // Marks the host activity's result OK so its caller can tell the cart
                        // changed.
                        activity?.setResult(Activity.RESULT_OK)
                        // requestParam holds what _refreshData(map, s) was given: index 0 is the
                        // map and index 1 is the item. The new amount is written straight onto the
                        // item instead of reloading; for example, tapping add at 3 sends 4, and on
                        // success the item shows 4.
                        val item = request.requestParam[1] as? ShopCarEntity.Goods
                        if (item != null) {
                            item.goodsAmount = (request.requestParam[0] as Map<String, Any>)["amount"].toString().toInt()
                        }
                        // Changing an unselected item's amount cannot move the total, so calcPrice
                        // only runs for checked items.
                        if (item != null && item.isCheck) {
                            calcPrice()
                        }
                        adapter.notifyDataSetChanged()
                    }
                })

        deleteData = LoadData<Void>(Api.DelShopcart, this)
        deleteData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                        activity?.setResult(Activity.RESULT_OK)
                        // After a single delete the whole list is fetched again rather than the
                        // item being removed locally.
                        carsData?._reLoadData(true)
                    }
                })
        deleteSelectData = LoadData<Void>(Api.DelShopcarts, this)
        deleteSelectData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                        activity?.setResult(Activity.RESULT_OK)
                        carsData?._reLoadData(true)
                    }
                })
        refreshData()
    }


    private fun initView() {
        if (activity is MainActivity) {
            // Inside MainActivity the back arrow is hidden; in any other host it finishes that
            // activity.
            view!!.findViewById<ImageView>(R.id.tv_titleBar_back).visibility = View.GONE
        } else {
            view!!.findViewById<ImageView>(R.id.tv_titleBar_back).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.tv_titleBar_back).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    activity?.finish()
                }

            })
        }


        // Hidden until the first load returns a non-empty list.
        view!!.findViewById<LinearLayout>(R.id.layout_tools).visibility = View.GONE
        adapter = object : _BaseRecyclerAdapter<ShopCarEntity.Goods>(R.layout.item_shopcar) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ShopCarEntity.Goods) {
                holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                holder.getView<TextView>(R.id.tv_price).text = "¥" + s.goodsSalePrice

                // Users whose userType is "5" get an empty rebate line; everyone else sees the
                // integral amount.
                holder.getView<TextView>(R.id.tv_integral).text = if (UserInfoManger.user?.userType == "5") {
                    ""
                } else {
                    "此商品可返利" + s.goodsIntegral + "积分"
                }

                val iconView = holder.getView<ImageView>(R.id.iv_goods)
                val url = s.goodsThumbs.toUrl()
                Glide.with(iconView)
                        .load(url)
                        .into(iconView)


                val tvCount = holder.getView<TextView>(R.id.tv_count)
                tvCount.text = "${s.goodsAmount}"

                tvCount.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        val input = EditText(activity)
                        input.setHint("请输入数量")
                        // Pads the dialog's input by 10 dp on every side; the input only takes
                        // numbers and starts with the current amount.
                        val padding = requireActivity().dip(10)
                        input.setPadding(padding, padding, padding, padding)
                        input.inputType = InputType.TYPE_CLASS_NUMBER
                        input.setText("${s.goodsAmount}")

                        AlertDialog.Builder(activity!!)
                                .setTitle("购买数量")
                                .setView(input)
                                .setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                                    val num = input.text.toString()
                                    // An empty entry sends nothing; the dialog still closes.
                                    if (num.isEmpty()) return@OnClickListener

                                    // toInt throws on text it cannot parse, such as a number too
                                    // large for Int, and the catch only logs it, so no request is
                                    // sent. A value of 0 or less is sent as 1; for example,
                                    // entering "0" requests amount 1.
                                    try {
                                        val map = mutableMapOf<String, Any>()
                                        map["id"] = s.id
                                        map["amount"] = if (num.toInt() > 0) {
                                            num.toInt()
                                        } else {
                                            1
                                        }

                                        updateData._refreshData(map, s)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create().show()

                    }
                })
                holder.getView<View>(R.id.layout_remove).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The minus button never sends an amount below 1; at 1 a tap does nothing.
                        if (s.goodsAmount > 1) {
                            val map = mutableMapOf<String, Any>()
                            map["id"] = s.id
                            map["amount"] = s.goodsAmount - 1

                            updateData._refreshData(map, s)
                        }
                    }
                })
                // The plus button sends amount + 1 with no upper limit checked here.
                holder.getView<View>(R.id.layout_add).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val map = mutableMapOf<String, Any>()
                        map["id"] = s.id
                        map["amount"] = s.goodsAmount + 1

                        updateData._refreshData(map, s)
                    }
                })

                // Set on every bind so recycled views show this item's own flag rather than a
                // previous item's.
                holder.getView<CheckBox>(R.id.checkbox).setChecked(s.isCheck)
                holder.getView<View>(R.id.layout_check).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Toggles the flag on the model first so that later binds and calcPrice
                        // see it.
                        s.isCheck = !s.isCheck
                        holder.getView<CheckBox>(R.id.checkbox).setChecked(s.isCheck)

                        if (s.isCheck) {
                            var isAllCheck = true
                            // After a check, every item is scanned, and the header checkbox is
                            // ticked only if all items are now checked. After an uncheck it is
                            // cleared straight away.
                            for (item in listData) {
                                if (!item.isCheck) {
                                    isAllCheck = false
                                    break
                                }
                            }
                            if (isAllCheck) {
                                view!!.findViewById<CheckBox>(R.id.checkbox).setChecked(true)
                            }

                        } else {
                            view!!.findViewById<CheckBox>(R.id.checkbox).setChecked(false)
                        }


                        calcPrice()
                    }
                })

                // Deletes this one item through deleteData; the list reloads when the server
                // replies.
                holder.getView<View>(R.id.tv_delete).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val map = mutableMapOf<String, Any>()
                        map["id"] = s.id
                        deleteData._refreshData(map, s)
                    }
                })
                holder.getView<View>(R.id.tv_name).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Opens the goods detail screen; if it returns RESULT_OK, onActivityResult
                        // reloads the cart.
                        startActivityForResult<GoodsDetailActivity>(REQUEST_REFRESH_ID, Constant.EXTRA_ID to s.goodsId)
                    }
                })
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }

        // Connects the adapter to the RecyclerView; the adapter stays empty until carsData
        // delivers its first list.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The title button, the select-all checkbox and the confirm button all go to this
        // fragment's onClick.
        view!!.findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        view!!.findViewById<CheckBox>(R.id.checkbox).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

    }

    /**
     * Adds goodsAmount × goodsSalePrice for checked items only, for example 2 × 12.5 + 1 × 3.0 =
     * 28.0, which is shown through _Doubles.format with 2 decimals. A null list gives 0, and
     * nothing is shown once the view is gone.
     */
    fun calcPrice() {
        var prices = 0.0
        adapter.listData?.let { list ->
            for (item in list) {
                if (item.isCheck) {
                    prices += item.goodsAmount.toDouble() * item.goodsSalePrice
                }
            }
        }
        view?.findViewById<TextView>(R.id.tv_total)
                ?.let {
                    it.text = "合计: ¥" + _Doubles.format(prices, 2, true)

                }
    }


    override fun onClick(v: View) {

        when (v.id) {
            R.id.checkbox -> {
                // Copies the select-all box's state onto every item and then recalculates the
                // total.
                for (item in adapter.listData as MutableList<ShopCarEntity.Goods>) {
                    item.isCheck = view!!.findViewById<CheckBox>(R.id.checkbox).isChecked
                    adapter.notifyDataSetChanged()
                }
                calcPrice()
            }
            R.id.tv_titleBar_right -> {

                // Switches into edit mode, or deletes the selected items and leaves it
                val tvRight = view!!.findViewById<TextView>(R.id.tv_titleBar_right)
                // The button's own text holds the mode: "编辑" enters delete mode and clears all
                // selections; any other text deletes the checked items and switches back to "编辑".
                if ("编辑" == tvRight.text.toString()) {
                    tvRight.text = "删除"
                    view!!.findViewById<CheckBox>(R.id.checkbox).isChecked = false
                    for (item in adapter.listData as MutableList<ShopCarEntity.Goods>) {
                        item.isCheck = false
                    }
                    adapter.notifyDataSetChanged()
                } else {

                    // Joins the ids of checked items with commas, for example "12,15".
                    val ids = adapter.listData!!
                            .filter { it.isCheck }
                            .joinToString(",") {
                                it.id
                            }
                    // With nothing checked no request is sent, but the button still returns to
                    // "编辑".
                    if (ids.isNotBlank()) {
                        deleteSelectData.refreshDataForMap("shopcartIds" to ids)
                    }
                    view!!.findViewById<TextView>(R.id.tv_titleBar_right).text = "编辑"
                }


            }
            R.id.tv_confirm -> {
                val buyData = mutableListOf<ShopCarEntity.Goods>()
                // Only checked items with a positive amount are sent to checkout; if there are
                // none, a toast appears and nothing is launched.
                adapter.listData!!
                        .filter { it.isCheck && it.goodsAmount > 0 }
                        .forEach {
                            buyData.add(it)
                        }
                if (buyData.isEmpty()) {
                    showToast("请选择商品")
                    return
                }
                // Builds a JSON array of {amount, goodsId} objects and passes it to the order
                // screen as a string extra.
                val array = JSONArray()
                buyData.forEach {
                    val obj = JSONObject()
                    obj.put("amount", it.goodsAmount)
                    obj.put("goodsId", it.goodsId)
                    array.put(obj)
                }
                startActivityForResult<ConfirmOrderActivity>(REQUEST_REFRESH_ID, Constant.EXTRA_DATA to array.toString())
            }

        }
    }

    /**
     * Public so that code outside this fragment can force a reload; it does nothing before
     * initRequest has created carsData.
     */
    fun refreshData() {
        carsData?._refreshData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Reloads only for this fragment's request code together with RESULT_OK; cancelled returns
        // leave the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_REFRESH_ID) {
            refreshData()
        }
    }

}
