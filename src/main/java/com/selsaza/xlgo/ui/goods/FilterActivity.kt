/*
 * Shows a shop's goods under a three-level category filter and lets the user add, change or remove
 * cart quantities straight from the list. Category data arrives once and is split into a top-level
 * list plus two child maps; the top adapter and the two adapters from createAdapter walk down
 * those maps and reload goodsData with a comma-joined "categoryName" path. Cart edits go through
 * addData, updateData or deleteData. Each result handler writes the new quantity into
 * UserInfoManger.shop and into the Goods row, then calls calc and redraws. carsData rebuilds the
 * shop map from the server and reloads the goods so their amounts match it.
 */
package com.selsaza.xlgo.ui.goods

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.SimpleLoadingHelper
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._EditTexts
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.goods.AddShopCarEntity
import com.selsaza.xlgo.entity.goods.GoodsItem
import com.selsaza.xlgo.entity.goods.GoodsListEntity
import com.selsaza.xlgo.entity.goods.GoodsTypeEntity
import com.selsaza.xlgo.entity.user.ShopCarEntity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.utils.refreshDataForMap
import com.selsaza.xlgo.utils.toUrl
import kotlinx.android.synthetic.main.activity_filter.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * The three category lists recyclerView1, recyclerView2 and recyclerView3 sit beside the goods
 * list, and layout_bg is the overlay that holds the lower two levels; tapping it, or the
 * empty-list view, hides it.
 */
class FilterActivity : BaseActivity() {

    /**
     * Paged goods list whose listener copies cart quantities into each Goods before handing the
     * result on, so the count badges match UserInfoManger.shop.
     */
    lateinit var goodsData: LoadData<GoodsListEntity>
    lateinit var adapter2: _BaseRecyclerAdapter<GoodsTypeEntity.GoodsType>
    lateinit var adapter3: _BaseRecyclerAdapter<GoodsTypeEntity.GoodsType>
    /**
     * Top-level (type 1) categories, with a "全部" entry at index 0 that the category adapter treats
     * as "no filter".
     */
    private val list: MutableList<GoodsTypeEntity.GoodsType> = mutableListOf()
    /**
     * Type-2 categories grouped by their fid (the id of the top-level parent); each group starts
     * with a synthetic "全部" entry whose id and fid are both that parent id.
     */
    val map2 = mutableMapOf<String, MutableList<GoodsTypeEntity.GoodsType>>()
    /**
     * Same grouping for type-3 categories, keyed by the id of their type-2 parent.
     */
    val map3 = mutableMapOf<String, MutableList<GoodsTypeEntity.GoodsType>>()
    /**
     * Every received category by id, used to climb from a child's fid to its ancestors' names when
     * building the filter path.
     */
    val idGet = mutableMapOf<String, GoodsTypeEntity.GoodsType>()
    lateinit var addData: LoadData<AddShopCarEntity>
    lateinit var updateData: LoadData<Void>
    lateinit var deleteData: LoadData<Void>
    private lateinit var categoryAdapter: _BaseRecyclerAdapter<GoodsTypeEntity.GoodsType>

    private lateinit var carsData: LoadData<ShopCarEntity>

    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Goods>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_filter)
        // initView must run first because initRequest's listeners use recyclerView, layout_context
        // and the adapters, and categoryAdapter is filled inside the category callback.
        initView()
        initRequest()

    }

    private fun initRequest() {
        goodsData = LoadData(Api.GetGoodsList, this)
        goodsData._setOnLoadingListener(object : SimpleRefreshListener<Api, GoodsListEntity>(recyclerView, goodsData) {

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<GoodsListEntity>) {
                // Goods whose id is missing from the shop map keep the amount they arrived with.
                // Only ids found there are overwritten with the cart quantity.
                result.data.list?.forEach {
                    UserInfoManger.shop[it.id]?.let { item -> it.amount = item.goodsAmount }
                }
                super.onLoadComplete(api, request, result)
                // Runs after the list update so the total bar shows the whole shop map, not only
                // the goods on this page.
                calc()
            }
        })

        updateData = LoadData(Api.UpdateShopcart, this)
        updateData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // The add, update and delete handlers rely on each call passing the new GoodsItem
                // and the tapped Goods as the two extra arguments of _refreshData; requestParam[1]
                // and [2] are read back here with casts that throw if that order changes.
                val car = request.requestParam[1] as GoodsItem
                val s = request.requestParam[2] as GoodsListEntity.Goods

                // The local cart is only changed after the server accepts the request, so a failed
                // call leaves the badges and totals as they were.
                UserInfoManger.shop[car.goodsId] = car
                s.amount = car.goodsAmount
                calc()
                adapter.notifyDataSetChanged()
            }
        })
        deleteData = LoadData(Api.DelShopcart, this)
        deleteData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                val car = request.requestParam[1] as GoodsItem
                val s = request.requestParam[2] as GoodsListEntity.Goods

                // Removing the entry, rather than storing amount 0, makes the next plus tap take
                // the add path instead of update.
                UserInfoManger.shop.remove(car.goodsId)
                s.amount = 0
                calc()
                adapter.notifyDataSetChanged()
            }
        })
        addData = LoadData(Api.AddShopcart, this)
        addData._setOnLoadingListener(object : SimpleRequestListener<AddShopCarEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AddShopCarEntity>) {
                val car = request.requestParam[1] as GoodsItem
                val s = request.requestParam[2] as GoodsListEntity.Goods
                // The new cart row id from the server is kept on the GoodsItem so later update and
                // delete calls can send it as "id".
                car.carId = result.data.shopcartId
                UserInfoManger.shop[car.goodsId] = car
                s.amount = car.goodsAmount
                calc()
                adapter.notifyDataSetChanged()
            }
        })

        carsData = LoadData(Api.GetShopcartList, this)
        carsData._setOnLoadingListener(object : SimpleRequestListener<ShopCarEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<ShopCarEntity>) {
                // Cleared first so goods deleted elsewhere, for example on the cart screen, do not
                // survive as stale entries.
                UserInfoManger.shop.clear()
                result.data.list?.forEach {
                    UserInfoManger.shop[it.goodsId] = GoodsItem(it.goodsId, it.goodsAmount, it.goodsSalePrice, it.id)
                }

                // Reloads the goods so their amounts are re-merged from the refreshed shop map,
                // and calc runs again in that listener.
                goodsData._reLoadData(true)
            }
        })

        val categoryData = LoadData<GoodsTypeEntity>(Api.GetCategory, this)
        categoryData._setOnLoadingListener(object : SimpleLoadingHelper<Api, GoodsTypeEntity>(layout_context, categoryData) {

            override fun __onComplete(request: HttpRequest?, result: IHttpResult<GoodsTypeEntity>) {

                // The "全部" entry is prepended, so top-level categories start at index 1 in
                // categoryAdapter.
                list.add(GoodsTypeEntity.GoodsType("", "全部", "", 0))
                result.data.list.forEach {
                    idGet[it.id] = it
                    when (it.type) {
                        1 -> {
                            list.add(it)
                        }

                        2 -> {
                            // The first child seen for a parent creates its group with the "全部"
                            // entry, so position 0 of adapter2 always means "the whole parent".
                            if (map2[it.fid] == null) {
                                map2[it.fid] = mutableListOf()
                                map2[it.fid]!!.add(GoodsTypeEntity.GoodsType(it.fid, "全部", it.fid, it.type))
                            }
                            map2[it.fid]!!.add(it)
                        }

                        3 -> {
                            if (map3[it.fid] == null) {
                                map3[it.fid] = mutableListOf()
                                map3[it.fid]!!.add(GoodsTypeEntity.GoodsType(it.fid, "全部", it.fid, it.type))
                            }
                            map3[it.fid]!!.add(it)
                        }
                    }
                }
                // Only the top level is shown now; map2 and map3 are read later when a category is
                // tapped.
                categoryAdapter._setItemToUpdate(list)
            }
        })
        categoryData._refreshData()

        // The goods list is requested alongside the categories and starts unfiltered.
        goodsData.refreshDataForMap()
    }

    private fun initView() {

        tv_search.setOnClickListener {
            startActivity<SearchGoodsActivity>()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        layout_bg.setOnClickListener {
            layout_bg.visibility = View.GONE
        }
        categoryAdapter = object : _BaseRecyclerAdapter<GoodsTypeEntity.GoodsType>(R.layout.item_text) {

            // Position of the highlighted top-level category; every tap redraws all rows so only
            // that one is selected.
            var index = 0;
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsTypeEntity.GoodsType) {
                holder.getView<TextView>(R.id.tv_name).text = s.name
                holder.getView<TextView>(R.id.tv_name).isSelected = (index == position)
                holder.getView<TextView>(R.id.tv_name).setOnClickListener {

                    // The "全部" tap clears any filter and closes the overlay.
                    if (position == 0) {
                        index = position
                        notifyDataSetChanged()
                        layout_bg.visibility = View.GONE
                        goodsData.refreshDataForMap()
                        return@setOnClickListener
                    }
                    // Tapping the already-selected category toggles the overlay. If it was open it
                    // just closes; if it was closed it reopens with level 2 showing and then falls
                    // through to refill adapter2.
                    if (index == position) {
                        if (layout_bg.visibility != View.GONE) {
                            layout_bg.visibility = View.GONE
                            return@setOnClickListener
                        } else {
                            layout_bg.visibility = View.VISIBLE
                            recyclerView2.visibility = View.VISIBLE
                            recyclerView3.visibility = View.GONE
                        }
                    }
                    index = position
                    notifyDataSetChanged()
                    // A top-level category with no children filters directly by its own name, for
                    // example "categoryName" to "Fruit".
                    if (map2[s.id].isNullOrEmpty()) {
                        layout_bg.visibility = View.GONE
                        goodsData.refreshDataForMap("categoryName" to s.name)
                    } else {
                        layout_bg.visibility = View.VISIBLE
                        recyclerView2.visibility = View.VISIBLE

                        recyclerView3.visibility = View.GONE
                        adapter2._setItemToUpdate(map2[s.id])
                    }


                }
            }
        }

        recyclerView1.adapter = categoryAdapter
        adapter2 = createAdapter()
        recyclerView2.adapter = adapter2
        adapter3 = createAdapter()
        recyclerView3.adapter = adapter3

        // Goods rows: image, price to two decimals, quantity controls and a tap to open the detail
        // screen.
        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Goods>(R.layout.item_category_goods) {

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.rootView.setOnClickListener {
                    layout_bg.visibility = View.GONE
                }
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsListEntity.Goods) {
                val image = holder.getView<ImageView>(R.id.iv_goods)
                Glide.with(image).load(s.thumbs.toUrl()).into(image)
                holder.getView<TextView>(R.id.tv_name).text = s.name
                holder.getView<TextView>(R.id.tv_price).text = "¥" + _Doubles.format(s.salePrice, 2, true)
                // A zero quantity hides both the count and the minus button, leaving only plus;
                // INVISIBLE keeps the row layout from shifting.
                if (s.amount == 0) {
                    holder.getView<View>(R.id.tv_count).visibility = View.INVISIBLE
                    holder.getView<View>(R.id.iv_minus).visibility = View.INVISIBLE
                } else {
                    holder.getView<TextView>(R.id.tv_count).text = s.amount.toString()
                    holder.getView<View>(R.id.tv_count).visibility = View.VISIBLE
                    holder.getView<View>(R.id.iv_minus).visibility = View.VISIBLE
                }
                // Tapping the count opens a dialog to type a quantity. It takes the add path when
                // the goods id has no cart entry and the update path when it has one.
                holder.getView<TextView>(R.id.tv_count).setOnClickListener {
                    val editText = LayoutInflater.from(this@FilterActivity).inflate(R.layout.layout_edittext, null, false) as EditText
                    _EditTexts._setText(editText, s.amount.toString())
                    val dialog = AlertDialog
                            .Builder(this@FilterActivity)
                            .setTitle("请输入购买数量")
                            .setView(editText)
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", null).show()
                    // The positive button gets a listener after show() that only dismisses on
                    // valid input, so an empty field shows a toast and keeps the dialog open.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(View.OnClickListener {
                        val trim = editText.text.toString()
                        if (trim.isNullOrEmpty()) {
                            showToast("内容不能为空")
                            return@OnClickListener
                        }

                        val count = trim.toIntOrNull() ?: return@OnClickListener
                        val carItem = UserInfoManger.shop[s.id]
                        if (carItem == null) {
                            addData._refreshData(mutableMapOf<String, Any>().also {
                                it.put("goodsId", s.id)
                                it.put("amount", count)
                            }, GoodsItem(s.id, count, s.salePrice), s)
                        } else {
                            updateData._refreshData(mutableMapOf<String, Any?>().also {
                                it.put("id", carItem.carId)
                                it.put("amount", count)
                            }, GoodsItem(s.id, count, s.salePrice, carItem.carId), s)
                        }
                        dialog.dismiss()
                    })

                }
                // Minus lowers the quantity by one through update while it is above 1; at exactly
                // 1 it deletes the cart row. With no cart entry it does nothing.
                holder.getView<ImageView>(R.id.iv_minus).setOnClickListener {
                    val car = UserInfoManger.shop[s.id]
                    if (car != null) {
                        if (car.goodsAmount > 1) {
                            updateData._refreshData(mutableMapOf<String, Any?>().also {
                                it.put("id", car.carId)
                                it.put("amount", car.goodsAmount - 1)
                            }, GoodsItem(car.goodsId, car.goodsAmount - 1, s.salePrice, car.carId), s)
                        } else {
                            deleteData._refreshData(mutableMapOf<String, String?>().also {
                                it.put("id", car.carId)
                            }, GoodsItem(s.id, 0, s.salePrice), s)
                        }
                    }
                }
                // Plus creates a cart row with amount 1 when the goods is not in the shop map,
                // otherwise raises the stored amount by one, for example 3 becomes 4.
                holder.getView<ImageView>(R.id.iv_add).setOnClickListener {
                    val car = UserInfoManger.shop[s.id]
                    if (car == null) {
                        addData._refreshData(mutableMapOf<String, Any>().also {
                            it.put("goodsId", s.id)
                            it.put("amount", "1")
                        }, GoodsItem(s.id, 1, s.salePrice), s)
                    } else {
                        updateData._refreshData(mutableMapOf<String, Any?>().also {
                            it.put("id", car.carId)
                            it.put("amount", car.goodsAmount + 1)
                        }, GoodsItem(s.id, car.goodsAmount + 1, s.salePrice, car.carId), s)
                    }
                }
                // Both this and the cart buttons launch with request code 11; onActivityResult
                // then checks the result code, not the request code.
                holder.rootView.setOnClickListener {
                    startActivityForResult<GoodsDetailActivity>(11, Constant.EXTRA_ID to s.id)
                }
            }
        }
        recyclerView.adapter = adapter

        tv_total.text = "¥0.00"
        iv_car.setOnClickListener {
            startActivityForResult<ShopCarActivity>(11)
        }
        tv_confirm.setOnClickListener {
            startActivityForResult<ShopCarActivity>(11)
        }
    }

    /**
     * Builds the adapter used for both level 2 and level 3. The clicked item's type decides
     * whether it opens the next level or filters the goods.
     */
    private fun createAdapter(): _BaseRecyclerAdapter<GoodsTypeEntity.GoodsType> {
        return object : _BaseRecyclerAdapter<GoodsTypeEntity.GoodsType>(R.layout.item_text) {

            var index = 0;
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsTypeEntity.GoodsType) {
                holder.getView<TextView>(R.id.tv_name).text = s.name
                holder.getView<TextView>(R.id.tv_name).isSelected = (index == position)
                holder.rootView.setOnClickListener {
                    index = position
                    notifyDataSetChanged()
                    when (s.type) {
                        2 -> {
                            // Position 0 is the synthetic "全部" whose fid is the top-level id, so
                            // the filter is just the parent name, for example "Fruit".
                            if (position == 0) {
                                layout_bg.visibility = View.GONE
                                recyclerView2.visibility = View.GONE
                                recyclerView3.visibility = View.GONE
                                goodsData.refreshDataForMap("categoryName" to idGet[s.fid]!!.name)
                                return@setOnClickListener
                            }
                            if (map3[s.id].isNullOrEmpty()) {
                                layout_bg.visibility = View.GONE
                                recyclerView2.visibility = View.GONE
                                recyclerView3.visibility = View.GONE
                                // A leaf at level 2 filters by "parent,self": with top "Fruit" and
                                // child "Apple" the value is "Fruit,Apple".
                                goodsData.refreshDataForMap("categoryName" to "${idGet[s.fid]!!.name},${s.name}")

                            } else {
                                // The overlay stays open and level 3 is shown beside level 2,
                                // filled from map3 by this category's id.
                                recyclerView3.visibility = View.VISIBLE
                                adapter3._setItemToUpdate(map3[s.id])
                            }
                        }
                        3 -> {
                            if (position == 0) {
                                layout_bg.visibility = View.GONE
                                recyclerView2.visibility = View.GONE
                                recyclerView3.visibility = View.GONE
                                // Climbs two levels through idGet. For "全部" under "Apple" (fid of
                                // Apple's id, whose fid is Fruit's id) this gives "Fruit,Apple".
                                goodsData.refreshDataForMap("categoryName" to "${idGet[idGet[s.fid]!!.fid]!!.name},${idGet[s.fid]!!.name}")
                                return@setOnClickListener

                            }
                            layout_bg.visibility = View.GONE
                            recyclerView2.visibility = View.GONE
                            recyclerView3.visibility = View.GONE
                            // A level-3 pick sends the full path, for example "Fruit,Apple,Red",
                            // and closes every level.
                            goodsData.refreshDataForMap("categoryName" to "${idGet[idGet[s.fid]!!.fid]!!.name},${idGet[s.fid]!!.name},${s.name}")
                        }
                    }
                }

            }

            /**
             * Resetting index on each refill makes the new group open with its "全部" entry
             * highlighted instead of the previous group's position.
             */
            override fun _setItemToUpdate(list: MutableList<GoodsTypeEntity.GoodsType>?) {
                index = 0
                super._setItemToUpdate(list)
            }
        }
    }


    /**
     * Totals every shop entry with a positive amount. Amounts 2 at 3.5 and 1 at 10.0 give a count
     * of 3 and the sum 17.0, shown as "¥17.00".
     */
    fun calc() {
        val sum = UserInfoManger.shop.values.sumByDouble { if (it.goodsAmount > 0) it.goodsAmount.toDouble() * it.goodsPrice else 0.0 }
        tv_totalCount.text = UserInfoManger.shop.values.sumBy { if (it.goodsAmount > 0) it.goodsAmount else 0 }.toString()
        tv_total.text = "¥" + _Doubles.format(sum, 2, true)
    }

    /**
     * Any screen that returns result code 11 makes the cart reload. That rebuilds the shop map and
     * then reloads the goods so counts changed elsewhere show here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 11)
            carsData.refreshDataForMap()
    }
}
