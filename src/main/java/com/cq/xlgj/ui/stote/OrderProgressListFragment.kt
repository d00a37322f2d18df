/*
 * Shows one tab's order list, loaded page by page through a LoadData bound to Api.GetOrderList and
 * filtered by a date text and a status code. onViewCreated builds the order adapter, the status
 * choices, the click routing and then the loader, so loadData exists before any refresh can run.
 * The first time the fragment becomes visible it picks a status from index and loads. After that,
 * the date picker, the clear-date icon and the status popup each change one filter and call
 * refreshData. The filter state is shared: the status field and the text of tv_time, which every
 * refresh reads back. Opening an order's detail screen for a result reloads the list when that
 * screen returns.
 */
package com.cq.xlgj.ui.stote

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseFragment
import com.cq.xlgj.dialog.PickerDialog
import com.cq.xlgj.entity.goods.OrderListEntity
import com.cq.xlgj.entity.store.StatusEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.utils.DisplayUtil
import com.cq.xlgj.utils.MyPopupWindow
import com.cq.xlgj.utils.TimeUtils
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.refresh.SimpleRefreshListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.jaaksi.pickerview.dialog.IGlobalDialogCreator
import org.jaaksi.pickerview.picker.BasePicker
import org.jaaksi.pickerview.picker.TimePicker
import org.jaaksi.pickerview.util.Util
import org.jaaksi.pickerview.widget.DefaultCenterDecoration
import org.jaaksi.pickerview.widget.PickerView

import org.jetbrains.anko.internals.AnkoInternals

/**
 * A tab of order progress whose starting filter depends on index, which the creator must set
 * before the view is created, because onViewCreated and __onFragmentFirstVisible both read it.
 */
class OrderProgressListFragment : BaseFragment() {

    /**
     * Only 0, 1 and 2 are handled; any other value shows no status row and leaves status at
     * whatever it already holds when the first load runs.
     */
    var index = 0
    /**
     * Replaced each time the status popup opens; the item and background listeners dismiss
     * whichever instance is current.
     */
    var popupWindow: MyPopupWindow? = null
    /**
     * Current status filter sent by refreshData; -1 is the all-statuses choice, which refreshData
     * sends as "10".
     */
    var status = 0 //状态类型
    /**
     * Request code for the detail screen; onActivityResult reloads only when it sees this code.
     */
    private val REQUEST_REFRESH_ID: Int = 1232
    /**
     * Assigned in initRequest, so calling refreshData or onActivityResult before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var loadData: LoadData<OrderListEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_progress_viewpager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The status picker row appears only on tab 2, because tabs 0 and 1 get a fixed status in
        // __onFragmentFirstVisible.
        if (index == 2) {
            requireView().findViewById<View>(R.id.view_line).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.status_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.view_line).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.status_layout).visibility = View.GONE
        }

        // initView sets the adapter on recyclerView before initRequest hands that same view to
        // SimpleRefreshListener, and initRequest runs last so loadData is ready before the user
        // can tap anything.
        initView()
        initTypes()
        initClickListener()
        initRequest()
    }

    /**
     * Also the data list of the status popup's adapter, so the isCheck flags set there persist
     * between openings until initTypes rebuilds the list.
     */
    val types = ArrayList<StatusEntity>()
    private fun initTypes() {
        types.clear()
        // Each entry holds a label, a checked flag and the id copied into status when it is
        // picked; only the first entry starts checked, and its id -1 matches the status that tab 2
        // starts with.
        types.add(StatusEntity("全部", true, -1))
        types.add(StatusEntity("待支付", false, 2))
        types.add(StatusEntity("待发货", false, 345))
        types.add(StatusEntity("已发货", false, 5))
        types.add(StatusEntity("已送达", false, 6))
        types.add(StatusEntity("待评价", false, 7))
        types.add(StatusEntity("已完成", false, 9))
        types.add(StatusEntity("门店退回", false, 8))
        types.add(StatusEntity("已取消", false, 100))
    }


    /**
     * The fragment is the listener for all three views, and onClick routes by view id.
     */
    private fun initClickListener() {
        requireView().findViewById<LinearLayout>(R.id.check_time_layout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.status_layout).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_clear_time).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // tv_time is where the date filter is stored, so blanking it and reading it back sends
            // an empty orderDate together with the current status.
            R.id.img_clear_time -> {
                requireView().findViewById<TextView>(R.id.tv_time).text = ""
                refreshData(
                    requireView().findViewById<TextView>(R.id.tv_time).text.toString(),
                    status
                )

            }
            R.id.check_time_layout -> {
                showDateDialog()
            }
            R.id.status_layout -> {
                // The !! throws if the fragment is no longer attached to an activity.
                showTypePopupWindow(activity!!, types)
            }
        }
    }

    //显示状态弹框
    private fun showTypePopupWindow(context: Activity, list: MutableList<StatusEntity>) {
        // A fresh content view, adapter and popup are built on every call; only types and its
        // isCheck flags carry over from one opening to the next.
        val contentView: View = LayoutInflater.from(context).inflate(R.layout.dialog_choose_status, null)
        val recyclerView = contentView.findViewById(R.id.recyclerView) as RecyclerView
        val layout = contentView.findViewById(R.id.pop_view) as LinearLayout
        val manager = GridLayoutManager(context, 4)
        // 12dp is converted to pixels for the gaps of the 4-column grid; outer edges are padded
        // but not the start edge or the header and footer.
        val decoration = SpaceDecoration(DisplayUtil.dip2px(context, 12f))
        decoration.isPaddingEdgeSide = true
        decoration.isPaddingStart = false
        decoration.isPaddingHeaderFooter = false
        recyclerView.addItemDecoration(decoration)
        recyclerView.layoutManager = manager
        recyclerView.adapter = object : _BaseRecyclerAdapter<StatusEntity>(
            R.layout.item_choose_status, list
        ) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StatusEntity) {
                // The checked entry is drawn in font_red and all others in color333, so the
                // previous choice is highlighted when the popup reopens.
                holder.getView<TextView>(R.id.tv_status).text = s.status

                if (s.isCheck) {
                    holder.getView<TextView>(R.id.tv_status)
                        .setTextColor(ContextCompat.getColor(context, R.color.font_red))
                } else {
                    holder.getView<TextView>(R.id.tv_status)
                        .setTextColor(ContextCompat.getColor(context, R.color.color333))
                }

                // Clears every entry before checking the tapped one, so the highlight stays on a
                // single item; position indexes into types, which is the same list passed as the
                // adapter data.
                holder.rootView.setOnClickListener {
                    types.forEach {
                        it.isCheck = false
                    }
                    types[position].isCheck = true
                    requireView().findViewById<TextView>(R.id.tv_status).text = types[position].status
                    status = types[position].statusId
                    refreshData(
                        requireView().findViewById<TextView>(R.id.tv_time).text.toString(),
                        status
                    )
                    popupWindow!!.dismiss()
                }
            }
        }
        // A tap on the pop_view container outside the grid cells closes the popup without changing
        // the filter.
        layout.setOnClickListener { popupWindow!!.dismiss() }
        // popupWindow is assigned here, before the popup is shown, so the !! in the listeners
        // above never sees null when a tap arrives.
        popupWindow = MyPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow!!.contentView = contentView
        popupWindow!!.isTouchable = true
        popupWindow!!.isOutsideTouchable = true
        // An empty BitmapDrawable is set as the background together with isOutsideTouchable.
        val dw = BitmapDrawable(context.resources, null as Bitmap?)
        popupWindow!!.setBackgroundDrawable(dw)
        popupWindow!!.animationStyle = R.style.style_pop_animation
        // Anchored below the status row, which is visible only on tab 2.
        popupWindow!!.showAsDropDown(requireView().findViewById<LinearLayout>(R.id.status_layout))
    }

    /**
     * Opens a date picker whose initial selection is TimeUtils.getNowDate(); choosing a date
     * writes it into tv_time and reloads with the current status.
     */
    private fun showDateDialog() {
        val startCal = Calendar.getInstance()
        startCal.time = TimeUtils.getNowDate()
        val endCal = Calendar.getInstance()
        endCal.timeInMillis = System.currentTimeMillis()
        endCal[Calendar.YEAR] = endCal[Calendar.YEAR] + 10

        // Must run before the builder creates the picker, so the picker takes the defaults set
        // there, including the dialog creator that makes the PickerDialog cast below hold.
        initDefaultPicker()
        val timePicker = TimePicker.Builder(context, 7, object : TimePicker.OnTimeSelectListener {
            override fun onTimeSelect(picker: TimePicker?, date: Date) {
                // The date is formatted as yyyy-MM-dd and read back from the view, so the TextView
                // text is what actually goes into the request.
                requireView().findViewById<TextView>(R.id.tv_time).text = getTimes(date)
                refreshData(
                    requireView().findViewById<TextView>(R.id.tv_time).text.toString(),
                    status
                )
            }
        })
            .setContainsEndDate(true)
            .setContainsStarDate(true)
            .setTimeMinuteOffset(10)
            .setSelectedDate(TimeUtils.date2Millis(startCal.time))
            .create()
        (timePicker.dialog() as PickerDialog).titleView.text = "请选择日期"
        timePicker.show()
    }

    /**
     * Writes static defaults on PickerView, BasePicker and DefaultCenterDecoration; they apply to
     * every picker created afterward in the process, and each call rewrites the same values.
     */
    private fun initDefaultPicker() {
        //init Picker
        PickerView.sDefaultVisibleItemCount = 5
        // 5 visible rows of 40 each, non-circular, 15 text size for both the center row and the
        // outer rows, with the center row red.
        PickerView.sDefaultItemSize = 40
        PickerView.sDefaultIsCirculation = false
        PickerView.sOutTextSize = 15
        PickerView.sCenterTextSize = 15
        PickerView.sCenterColor = Color.RED
        PickerView.sOutColor = Color.GRAY

        //init BasePicker
        val paddingH = Util.dip2px(context, 12f)
        // 12dp of padding on all four sides, converted to pixels with the picker library's own
        // helper.
        BasePicker.sDefaultPaddingRect = Rect(paddingH, paddingH, paddingH, paddingH)
        BasePicker.sDefaultPickerBackgroundColor = Color.WHITE
        // Touches outside the picker dialog do not cancel it.
        BasePicker.sDefaultCanceledOnTouchOutside = false
        // Always returns a PickerDialog, which is why showDateDialog can cast timePicker.dialog()
        // to that type and set its title.
        BasePicker.sDefaultDialogCreator = object : IGlobalDialogCreator {
            override fun create(context: Context?): PickerDialog {
                return PickerDialog()
            }
        }

        //init DefaultCenterDecoration
        DefaultCenterDecoration.sDefaultLineWidth = 0f
        DefaultCenterDecoration.sDefaultLineColor = Color.RED
        val paddingHorizontal = Util.dip2px(context, 10f)
        val paddingVertical = Util.dip2px(context, 2f)
        // 10dp side margins and -2dp top and bottom margins around the center decoration, all
        // converted to pixels.
        DefaultCenterDecoration.sDefaultMarginRect = Rect(
            paddingHorizontal,
            -paddingVertical,
            paddingHorizontal,
            -paddingVertical
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads whenever the detail screen returns for this code, whatever its resultCode and
        // even with null data.
        if (requestCode == REQUEST_REFRESH_ID) loadData._reLoadData(true)
    }

    /**
     * Builds a new formatter on every call, using the default locale and time zone, and yields
     * text in the yyyy-MM-dd form.
     */
    private fun getTimes(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    private fun initRequest() {
        // Binds the loader to the order-list endpoint with this fragment; SimpleRefreshListener
        // then connects the list view's loading events to the same loader.
        loadData = LoadData(Api.GetOrderList, this)
        loadData._setOnLoadingListener(
            SimpleRefreshListener(
                requireView().findViewById<RecyclerView>(R.id.recyclerView), loadData
            )
        )
    }

    /**
     * Runs the first load once the tab is shown: index 0 sets status 1, index 1 sets status 4 and
     * index 2 sets -1, and each load uses whatever tv_time currently holds.
     */
    override fun __onFragmentFirstVisible() {
        when (index) {
            0 -> {
                status = 1
                refreshData(requireView().findViewById<TextView>(R.id.tv_time).text.toString(), status)
            }
            1 -> {
                status = 4
                refreshData(requireView().findViewById<TextView>(R.id.tv_time).text.toString(), status)
            }
            2 -> {
                // Matches the all entry that initTypes marks checked, so the status row and the
                // status field agree at the start.
                status = -1
            }
        }
        refreshData(
            requireView().findViewById<TextView>(R.id.tv_time).text.toString(),
            status
        )
    }


    /**
     * Each order card binds a header, its price lines, a nested goods list and a label and button
     * chosen by status code; an empty result shows layout_new_empty.
     */
    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            object : _BaseRecyclerAdapter<OrderListEntity.OrderItem>(R.layout.item_store_order) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderListEntity.OrderItem) {
                    holder.getView<TextView>(R.id.tv_orderSn).text = "订单编号:" + s.code
                    holder.getView<TextView>(R.id.tv_order_time).text = "下单时间：" + s.orderCreateDate
                    holder.getView<TextView>(R.id.tv_order_store).text = s.storeName.toString()
                    holder.getView<TextView>(R.id.tv_order_customer).text = "客户名称：" + s.customerName
                    // The freight part is added only when freight is non-empty; otherwise only the
                    // actual price is shown.
                    if (TextUtils.isEmpty(s.freight)) {
                        holder.getView<TextView>(R.id.tv_price_detail).text = "实际价格：￥" + s.actualPrice
                    } else {
                        holder.getView<TextView>(R.id.tv_price_detail).text =
                            "实际价格：￥" + s.actualPrice + ",运费：￥" + s.freight
                    }
                    holder.getView<TextView>(R.id.tv_total_price).text = "总价：￥" + s.totalPrice + " "

                    // A new nested adapter is made on every bind, with this order's orderItemList
                    // as its data.
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter =
                        object : _BaseRecyclerAdapter<OrderListEntity.X>(
                            R.layout.item_order_goods,
                            s.orderItemList
                        ) {
                            override fun bindViewHolder(
                                vh: _ViewHolder,
                                position: Int,
                                goods: OrderListEntity.X
                            ) {
                                // The goods row layout is shared with other screens; its total and
                                // integral views are hidden here.
                                vh.getView<View>(R.id.layout_total).visibility = View.GONE
                                vh.getView<TextView>(R.id.tv_integral).visibility = View.GONE

                                val iv = vh.getView<ImageView>(R.id.iv_goods)
                                val url = goods.goodsThumbs.toUrl()
                                Glide.with(iv).load(url).into(iv)
                                vh.getView<TextView>(R.id.tv_name).text =
                                    "[" + goods.goodsCode + "]" + goods.goodsName
                                vh.getView<TextView>(R.id.tv_price).text = "¥" + goods.goodsSalePrice + ""
                                vh.getView<TextView>(R.id.tv_count).text = "×" + goods.goodsAmount + ""
                                // listData is the nested list, so the divider is hidden only under
                                // the last row of a list with 3 or more goods; with 3 goods, row 2
                                // hides it, while with 2 goods, row 1 keeps it.
                                if (position == listData.size - 1 && listData.size >= 3) {
                                    vh.getView<View>(R.id.view_line).visibility = View.GONE
                                } else {
                                    vh.getView<View>(R.id.view_line).visibility = View.VISIBLE
                                }

                                // A tap on a goods row opens the same detail screen as a tap on
                                // the card, with the parent order's orderId, so the reload on
                                // return works from either place.
                                vh.rootView.setOnClickListener {
                                    startActivityForResult(
                                        AnkoInternals.createIntent(
                                            requireActivity(),
                                            StoreOrderDetailActivity::class.java,
                                            arrayOf(Constant.EXTRA_ID to s.orderId)
                                        ),
                                        REQUEST_REFRESH_ID
                                    )
                                }
                            }
                        }
                    // Uses the same threshold of 3 items as the divider rule in the nested list.
                    if (s.orderItemList.size >= 3) {
                        holder.getView<TextView>(R.id.tv_click_more).visibility = View.VISIBLE

                    } else {
                        holder.getView<TextView>(R.id.tv_click_more).visibility = View.GONE

                    }
                    // Maps the order status code to a status label and to the action button; only
                    // codes 1 and 4 leave the button visible with text, and any unlisted code
                    // shows the unknown-status label.
                    when (s.orderStatus) {
                        1 -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待确认"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_button).text = "去处理"
                        }
                        2 -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待支付"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.GONE
                        }
                        3 -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待收货"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.GONE
                        }
                        4 -> {
                            holder.getView<TextView>(R.id.tv_status).text = "可发货"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_button).text = "确认发货"
                        }
                        5 -> {
                            holder.getView<TextView>(R.id.tv_status).text = "已发货"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.GONE
                        }
                        6 -> {
                            holder.getView<TextView>(R.id.tv_status).text = "已送达"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_button).text = "确认收货"
                        }
                        7 -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待评价"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.GONE
                        }
                        8 -> {
                            holder.getView<TextView>(R.id.tv_status).text = "门店退回"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.GONE
                        }
                        9 -> {
                            holder.getView<TextView>(R.id.tv_status).text = "已完成"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.GONE
                        }
                        100 -> {
                            holder.getView<TextView>(R.id.tv_status).text = "已取消"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.GONE
                        }
                        else -> {
                            holder.getView<TextView>(R.id.tv_status).text = "未知状态"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.GONE
                        }
                    }
                    // Opens the order detail with orderId under Constant.EXTRA_ID, using
                    // REQUEST_REFRESH_ID so that onActivityResult reloads the list afterward.
                    holder.rootView.setOnClickListener {
                        startActivityForResult(
                            AnkoInternals.createIntent(
                                requireActivity(),
                                StoreOrderDetailActivity::class.java,
                                arrayOf(Constant.EXTRA_ID to s.orderId)
                            ),
                            REQUEST_REFRESH_ID
                        )
                    }
                }

                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_new_empty
                }
            }
    }

    /**
     * Sends userId, orderStatus and orderDate through refreshDataForMap; for example status 5 goes
     * out as the Int 5, while -1 goes out as the string "10". The !! throws if no user is logged
     * in.
     */
    fun refreshData(date: String, status: Int) {
        if (status != -1) {
            loadData.refreshDataForMap(
                "userId" to UserInfoManger.user!!.userId,
                "orderStatus" to status,
                "orderDate" to date
            )
        } else {
            loadData.refreshDataForMap(
                "userId" to UserInfoManger.user!!.userId,
                "orderStatus" to "10",
                "orderDate" to date
            )
        }
        // When the parent is an OrderProgressFragment and already holds orderCountData, that
        // loader is refreshed as well, with no arguments, every time the list is filtered.
        if (parentFragment is OrderProgressFragment) {
            val fragment = parentFragment as OrderProgressFragment
            if (null != fragment.orderCountData)
                fragment.orderCountData!!.refreshDataForMap()
        }
    }
}
