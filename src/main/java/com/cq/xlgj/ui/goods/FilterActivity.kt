/*
 * Shows a goods list that can be filtered through a category tree up to three levels deep, with
 * controls on each row to change how much of each item is in the shopping cart and a running cart
 * total. onCreate builds all adapters first, then starts the requests. The category response is
 * split into top-level entries (list), level-2 and level-3 groups keyed by parent id (map2, map3),
 * and a lookup by id (idGet). Picking a category builds a comma-joined "categoryName" from its
 * ancestors and reloads goodsData. Add, update and delete requests change UserInfoManger.shop and
 * the row's amount only when they succeed, then refresh the total and the list.
 */
package com.cq.xlgj.ui.goods

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.goods.AddShopCarEntity
import com.cq.xlgj.entity.goods.GoodsItem
import com.cq.xlgj.entity.goods.GoodsListEntity
import com.cq.xlgj.entity.goods.GoodsTypeEntity
import com.cq.xlgj.entity.user.ShopCarEntity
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
import com.selsaza.core.network.SimpleLoadingHelper
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.widget.view._TextView

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class FilterActivity : BaseActivity() {
	/**
	 * Top-level categories, with an entry named "全部" and an empty id at index 0; the category
	 * adapter treats position 0 as clearing the filter.
	 */
	private val list = ArrayList<GoodsTypeEntity.GoodsType>()
	/**
	 * Level-2 categories grouped by their parent id (fid). Each list starts with a "全部" entry
	 * whose id and fid are both the parent id, so a click on position 0 can find the parent
	 * through idGet.
	 */
	val map2 = LinkedHashMap<String, MutableList<GoodsTypeEntity.GoodsType>>()
	/**
	 * Level-3 categories grouped by their level-2 parent id, built the same way as map2 with a
	 * leading "全部" entry.
	 */
	val map3 = LinkedHashMap<String, MutableList<GoodsTypeEntity.GoodsType>>()
	/**
	 * Every category by id, used to walk from a child back to its parents' names when building the
	 * categoryName filter.
	 */
	val idGet = LinkedHashMap<String, GoodsTypeEntity.GoodsType>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_filter)
		initView()
		initRequest()
	}

	/**
	 * Goods list loader; refreshDataForMap reloads it with filter parameters, and carsData reloads
	 * it after syncing the cart.
	 */
	lateinit var goodsData: LoadData<GoodsListEntity>

	private fun initRequest() {
		goodsData = LoadData(Api.GetGoodsList, this)
		goodsData._setOnLoadingListener(object : SimpleRefreshListener<Api, GoodsListEntity>(findViewById<RecyclerView>(R.id.recyclerView), goodsData) {
				override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<GoodsListEntity>) {
					// Before the default handling binds the rows, copies cart quantities from
					// UserInfoManger.shop onto each goods so rows show current counts; goods not
					// in the cart keep the amount they arrived with.
					result.data.list?.forEach {
						UserInfoManger.shop[it.id]?.let { item ->
							it.amount = item.goodsAmount
						}
					}
					super.onLoadComplete(api, request, result)
					// The total is computed from the shop map, not from the loaded page of goods.
					calc()
				}
			})

		updateData = LoadData(Api.UpdateShopcart, this)
		updateData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
				override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
					// All three cart listeners require _refreshData to be called with (params,
					// GoodsItem, Goods), so requestParam[1] is the new cart entry and
					// requestParam[2] is the row to update; changing that argument order breaks
					// these casts.
					val item = request.requestParam[1] as GoodsItem
					val goods = request.requestParam[2] as GoodsListEntity.Goods
					UserInfoManger.shop[item.goodsId] = item
					goods.amount = item.goodsAmount
					calc()
					adapter.notifyDataSetChanged()
				}
			})

		deleteData = LoadData(Api.DelShopcart, this)
		deleteData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
				override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
					val item = request.requestParam[1] as GoodsItem
					val goods = request.requestParam[2] as GoodsListEntity.Goods
					// Removing the entry entirely means the next add or count entry on this goods
					// goes through addData, not updateData.
					UserInfoManger.shop.remove(item.goodsId)
					goods.amount = 0
					calc()
					adapter.notifyDataSetChanged()
				}
			})

		addData = LoadData(Api.AddShopcart, this)
		addData._setOnLoadingListener(object : SimpleRequestListener<AddShopCarEntity>() {
				override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AddShopCarEntity>) {
					val item = request.requestParam[1] as GoodsItem
					val goods = request.requestParam[2] as GoodsListEntity.Goods
					// Stores the server-assigned cart id; later update and delete requests send it
					// as "id".
					item.carId = result.data.shopcartId
					UserInfoManger.shop[item.goodsId] = item
					goods.amount = item.goodsAmount
					calc()
					adapter.notifyDataSetChanged()
				}
			})

		carsData = LoadData(Api.GetShopcartList, this)
		carsData._setOnLoadingListener(object : SimpleRequestListener<ShopCarEntity>() {
				override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<ShopCarEntity>) {
					// The server cart list replaces the local map completely, then goods are
					// reloaded so onLoadComplete copies the fresh amounts onto the rows.
					UserInfoManger.shop.clear()
					result.data.list?.forEach {
						UserInfoManger.shop[it.goodsId] = GoodsItem(it.goodsId, it.goodsAmount, it.goodsSalePrice, it.id)
					}
					goodsData._reLoadData(true)
				}
			})
		val categoryData = LoadData<GoodsTypeEntity>(Api.GetCategory, this)
		categoryData._setOnLoadingListener(object : SimpleLoadingHelper<Api, GoodsTypeEntity>(findViewById<FrameLayout>(R.id.layout_context), categoryData) {
				override fun __onComplete(request: HttpRequest?, result: IHttpResult<GoodsTypeEntity>) {
					list.add(GoodsTypeEntity.GoodsType("", "全部", "", 0))
					result.data.list.forEach {
						idGet[it.id] = it
						// Type 1 goes to the top list and types 2 and 3 are grouped by parent; any
						// other type is only recorded in idGet.
						when (it.type) {
							1 -> {
								list.add(it)
							}
							2 -> {
								// The first child seen for a parent creates that parent's list
								// with the "全部" header. For example, two level-2 items with fid
								// "A" give map2["A"] = [全部(id A), first, second].
								if (map2[it.fid] == null) {
									map2[it.fid] = ArrayList()
									map2[it.fid]!!.add(GoodsTypeEntity.GoodsType(it.fid, "全部", it.fid, it.type))
								}
								map2[it.fid]!!.add(it)
							}
							3 -> {
								if (map3[it.fid] == null) {
									map3[it.fid] = ArrayList()
									map3[it.fid]!!.add(GoodsTypeEntity.GoodsType(it.fid, "全部", it.fid, it.type))
								}
								map3[it.fid]!!.add(it)
							}
						}
					}
					// The category list is pushed only after the whole response is parsed, so
					// parents and groups are complete.
					categoryAdapter._setItemToUpdate(list)
				}
			})
		// Categories and goods are requested together; the first goods load has no filter.
		categoryData._refreshData()
		refreshDataForMap(
			goodsData
		)
	}

	private lateinit var carsData: LoadData<ShopCarEntity>

	lateinit var updateData: LoadData<Void>
	lateinit var deleteData: LoadData<Void>
	lateinit var addData: LoadData<AddShopCarEntity>
	private fun initView() {
		findViewById<_TextView>(R.id.tv_search).setOnClickListener {
			startActivity<SearchGoodsActivity>()
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
		}
		// Tapping the dimmed background closes the sub-category panel.
		findViewById<LinearLayout>(R.id.layout_bg).setOnClickListener {
			findViewById<LinearLayout>(R.id.layout_bg).visibility = View.GONE
		}
		categoryAdapter = object : _BaseRecyclerAdapter<GoodsTypeEntity.GoodsType>(R.layout.item_text) {
			// Position of the highlighted top-level category; isSelected on the row drives the
			// highlight.
			var index = 0
			override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsTypeEntity.GoodsType) {
				holder.getView<TextView>(R.id.tv_name).text = s.name
				holder.getView<TextView>(R.id.tv_name).isSelected = index == position
				holder.getView<TextView>(R.id.tv_name).setOnClickListener {
					// Position 0 is "全部": closes the panel and reloads goods with no filter
					// parameters.
					if (position == 0) {
						index = position
						notifyDataSetChanged()
						findViewById<LinearLayout>(R.id.layout_bg).visibility = View.GONE
						refreshDataForMap(
							goodsData
						)
						return@setOnClickListener
					}
					// Tapping the already selected category toggles the panel: it hides it if
					// open, otherwise reopens the level-2 list and falls through to refill it
					// below.
					if (index == position) {
						if (findViewById<LinearLayout>(R.id.layout_bg).visibility != View.GONE) {
							findViewById<LinearLayout>(R.id.layout_bg).visibility = View.GONE
							return@setOnClickListener
						}
						findViewById<LinearLayout>(R.id.layout_bg).visibility = View.VISIBLE
						findViewById<RecyclerView>(R.id.recyclerView2).visibility = View.VISIBLE
						findViewById<RecyclerView>(R.id.recyclerView3).visibility = View.GONE
					}
					index = position
					notifyDataSetChanged()
					// A top-level category with no children filters by its own name at once;
					// otherwise the panel opens with its level-2 list, and goods are not reloaded
					// until a deeper choice is made.
					if (map2[s.id].isNullOrEmpty()) {
						findViewById<LinearLayout>(R.id.layout_bg).visibility = View.GONE
						refreshDataForMap(
							goodsData,
							"categoryName" to s.name
						)
					} else {
						findViewById<LinearLayout>(R.id.layout_bg).visibility = View.VISIBLE
						findViewById<RecyclerView>(R.id.recyclerView2).visibility = View.VISIBLE
						findViewById<RecyclerView>(R.id.recyclerView3).visibility = View.GONE
						// The adapter built by createAdapter resets its selection to the first row
						// when given a new list.
						adapter2._setItemToUpdate(map2[s.id])
					}
				}
			}
		}
		findViewById<RecyclerView>(R.id.recyclerView1).adapter = categoryAdapter

		adapter2 = createAdapter()
		findViewById<RecyclerView>(R.id.recyclerView2).adapter = adapter2

		adapter3 = createAdapter()
		findViewById<RecyclerView>(R.id.recyclerView3).adapter = adapter3

		adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Goods>(R.layout.item_category_goods) {
			// Tapping the empty view also closes the category panel.
			override fun onBindEmptyViewHolder(holder: _ViewHolder) {
				holder.rootView.setOnClickListener { findViewById<LinearLayout>(R.id.layout_bg).visibility = View.GONE }
			}

			override fun getEmptyLayoutResource(): Int {
				return R.layout.layout_empty
			}

			@SuppressLint("SetTextI18n")
			override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsListEntity.Goods) {
				Glide.with(holder.getView<ImageView>(R.id.iv_goods)).load(s.thumbs.toUrl()).into(holder.getView<ImageView>(R.id.iv_goods))
				holder.getView<TextView>(R.id.tv_name).text = s.name
				holder.getView<TextView>(R.id.tv_price).text = "¥${_Doubles.format(s.salePrice, 2, true)}"
				// At zero the count and minus button are made INVISIBLE rather than GONE, so the
				// row layout keeps its size.
				if (s.amount == 0) {
					holder.getView<View>(R.id.tv_count).visibility = View.INVISIBLE
					holder.getView<View>(R.id.iv_minus).visibility = View.INVISIBLE
				} else {
					holder.getView<TextView>(R.id.tv_count).text = "${s.amount}"
					holder.getView<View>(R.id.tv_count).visibility = View.VISIBLE
					holder.getView<View>(R.id.iv_minus).visibility = View.VISIBLE
				}
				holder.getView<TextView>(R.id.tv_count).setOnClickListener {
					val editText = LayoutInflater.from(
						this@FilterActivity
					).inflate(R.layout.layout_edittext, null, false) as EditText
					_EditTexts._setText(editText, "${s.amount}")
					val dialog = AlertDialog.Builder(
						this@FilterActivity
					).setTitle("请输入购买数量")
						.setView(editText)
						.setNegativeButton("取消", null)
						.setPositiveButton("确定", null)
						.show()
					// The positive handler rejects empty input, then sends an add if the goods is
					// not yet in the cart or an update that keeps the existing carId, and closes
					// the dialog.
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定") { _, _ ->
						val value = editText.text.toString()
						if (value.isEmpty()) {
							showToast("内容不能为空")
							return@setButton
						}
						val iValue = value.toIntOrNull() ?: return@setButton
						val item = UserInfoManger.shop[s.id]
						if (item == null) {
							val param = mutableMapOf(
								"goodsId" to s.id,
								"amount" to iValue
							)
							addData._refreshData(
								param,
								GoodsItem(s.id, iValue, s.salePrice),
								s
							)
						} else {
							val param = mutableMapOf(
								"id" to item.carId,
								"amount" to iValue
							)
							updateData._refreshData(
								param,
								GoodsItem(s.id, iValue, s.salePrice, item.carId),
								s
							)
						}
						dialog.dismiss()
					}
				}
				holder.getView<ImageView>(R.id.iv_minus).setOnClickListener {
					UserInfoManger.shop[s.id]?.let {
						val param = mutableMapOf<String, Any>()
						// Above one the quantity is decremented through an update, and at one the
						// cart entry is deleted. For example, 3 sends amount 2, while 1 sends a
						// delete with just the carId.
						if (it.goodsAmount > 1) {
							param["id"] = it.carId
							param["amount"] = it.goodsAmount - 1
							updateData._refreshData(
								param,
								GoodsItem(it.goodsId, it.goodsAmount - 1, s.salePrice, it.carId),
								s
							)
						} else {
							param["id"] = it.carId
							deleteData._refreshData(
								param,
								GoodsItem(s.id, 0, s.salePrice),
								s
							)
						}
					}
				}
				// Plus adds the goods with amount 1 when it is not in the cart, otherwise updates
				// it to one more, e.g. 2 becomes 3.
				holder.getView<ImageView>(R.id.iv_add).setOnClickListener {
					val item = UserInfoManger.shop[s.id]
					if (item == null) {
						val param = mutableMapOf<String, Any>(
							"goodsId" to s.id,
							"amount" to "1"
						)
						addData._refreshData(
							param,
							GoodsItem(s.id, 1, s.salePrice),
							s
						)
					} else {
						val param = mutableMapOf<String, Any>(
							"id" to item.carId,
							"amount" to item.goodsAmount + 1
						)
						updateData._refreshData(
							param,
							GoodsItem(s.id, item.goodsAmount + 1, s.salePrice, item.carId),
							s
						)
					}
				}
				holder.rootView.setOnClickListener {
					// Opens the detail screen with request code 11, so a RESULT_OK on return
					// resyncs the cart in onActivityResult.
					this@FilterActivity.startActivityForResult<GoodsDetailActivity>(11, Constant.EXTRA_ID to s.id)
				}
			}
		}
		findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
		// Initial total shown before any cart data arrives; calc overwrites it.
		findViewById<TextView>(R.id.tv_total).text = "¥0.00"
		findViewById<ImageView>(R.id.iv_car).setOnClickListener {
			// The cart icon and the confirm button both open the cart screen with request code 11.
			startActivityForResult<ShopCarActivity>(11)
		}
		findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
			startActivityForResult<ShopCarActivity>(11)
		}
	}

	lateinit var adapter2: _BaseRecyclerAdapter<GoodsTypeEntity.GoodsType>
	lateinit var adapter3: _BaseRecyclerAdapter<GoodsTypeEntity.GoodsType>
	/**
	 * Builds the adapter shared by the level-2 and level-3 panels; what a click does depends on
	 * the clicked entry's type, not on which panel holds it.
	 */
	private fun createAdapter(): _BaseRecyclerAdapter<GoodsTypeEntity.GoodsType> {
		return object : _BaseRecyclerAdapter<GoodsTypeEntity.GoodsType>(R.layout.item_text) {
			var index = 0
			override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsTypeEntity.GoodsType) {
				holder.getView<TextView>(R.id.tv_name).text = s.name
				holder.getView<TextView>(R.id.tv_name).isSelected = index == position
				holder.rootView.setOnClickListener {
					index = position
					notifyDataSetChanged()
					when (s.type) {
						2 -> {
							// Position 0 of a level-2 list is "全部", whose fid is the top-level id,
							// so the filter is just the top-level name.
							if (position == 0) {
								findViewById<LinearLayout>(R.id.layout_bg).visibility = View.GONE
								findViewById<RecyclerView>(R.id.recyclerView2).visibility = View.GONE

								findViewById<RecyclerView>(R.id.recyclerView3).visibility = View.GONE
								val entity = idGet[s.fid]
								refreshDataForMap(
									goodsData,
									"categoryName" to entity!!.name
								)
								return@setOnClickListener
							}
							// A level-2 entry with no children filters right away as "top,second",
							// e.g. "Fruit,Apple", and closes the panel.
							if (map3[s.id].isNullOrEmpty()) {
								findViewById<LinearLayout>(R.id.layout_bg).visibility = View.GONE
								findViewById<RecyclerView>(R.id.recyclerView2).visibility = View.GONE
								findViewById<RecyclerView>(R.id.recyclerView3).visibility = View.GONE
								val entity = idGet[s.fid]
								refreshDataForMap(
									goodsData,
									"categoryName" to entity!!.name + "," + s.name
								)
								return@setOnClickListener
							}
							// Otherwise the level-3 list opens beside the level-2 list, and goods
							// are not reloaded yet.
							findViewById<RecyclerView>(R.id.recyclerView3).visibility = View.VISIBLE
							adapter3._setItemToUpdate(map3[s.id])
						}
						3 -> {
							// A level-3 "全部" has the level-2 id as fid, and that entry's fid is
							// the top-level id, so the filter becomes "top,second".
							if (position == 0) {
								findViewById<LinearLayout>(R.id.layout_bg).visibility = View.GONE
								findViewById<RecyclerView>(R.id.recyclerView2).visibility = View.GONE
								findViewById<RecyclerView>(R.id.recyclerView3).visibility = View.GONE
								val entity = idGet[s.fid]
								val entity2 = idGet[entity!!.fid]
								refreshDataForMap(
									goodsData,
									"categoryName" to entity2!!.name + "," + entity.name
								)
								return@setOnClickListener
							}
							// A specific level-3 entry filters by the full path "top,second,third"
							// and closes the panel.
							findViewById<LinearLayout>(R.id.layout_bg).visibility = View.GONE
							findViewById<RecyclerView>(R.id.recyclerView2).visibility = View.GONE
							findViewById<RecyclerView>(R.id.recyclerView3).visibility = View.GONE
							val entity = idGet[s.fid]
							val entity2 = idGet[entity!!.fid]
							refreshDataForMap(
								goodsData,
								"categoryName" to entity2!!.name + "," + entity.name + "," + s.name
							)
						}
					}
				}
			}

			/**
			 * Selection returns to the first row ("全部") whenever the panel gets a new list.
			 */
			override fun _setItemToUpdate(list: MutableList<GoodsTypeEntity.GoodsType>?) {
				this.index = 0
				super._setItemToUpdate(list)
			}
		}
	}

	@SuppressLint("SetTextI18n")
	fun calc() {
		var total = 0.0
		var count = 0
		UserInfoManger.shop.values.forEach {
			if (it.goodsAmount > 0) {
				total += it.goodsAmount * it.goodsPrice
				count += it.goodsAmount
			}
		}
		findViewById<TextView>(R.id.tv_totalCount).text = "$count"
		findViewById<TextView>(R.id.tv_total).text = "¥${_Doubles.format(total, 2, true)}"
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// The detail and cart screens both return under code 11. RESULT_OK reloads the cart list,
		// which rebuilds the shop map and then reloads goods.
		if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			refreshDataForMap(
				carsData
			)
		}
	}

	/**
	 * Assigned in initView, which onCreate runs before initRequest registers the listeners that
	 * call notifyDataSetChanged on it.
	 */
	private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Goods>
	private lateinit var categoryAdapter: _BaseRecyclerAdapter<GoodsTypeEntity.GoodsType>
}
