/*
 * Shows the signed-in user's orders in six tabs, each backed by an OrderFragment that loads one
 * filtered page of orders. The activity builds a pager whose fragments are cached by position, and
 * each fragment learns its tab position before it is returned. A fragment loads its list the first
 * time it becomes visible, and reloads it after a cancel, a confirmed delivery, a RESULT_OK from a
 * screen it opened, or a WeChat payment reported through a static flag on WXPayEntryActivity. The
 * cancel and confirm requests are created in initRequest and fired from the row buttons.
 */
package com.selsaza.xlgo.ui.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cq.xlgj.wxapi.WXPayEntryActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.base.BaseFragment
import com.selsaza.xlgo.entity.goods.OrderListEntity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.utils.refreshDataForMap
import com.selsaza.xlgo.utils.toUrl
import com.selsaza.xlgo.widget.PayDialog

import kotlinx.android.synthetic.main.activity_order.*
import kotlinx.android.synthetic.main.fragment_list.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.support.v4.startActivityForResult

class OrderListActivity : BaseActivity() {

    /**
     * Tab to open first, taken from the launching intent; it must lie within 0 until titles.size
     * or the pager cannot select it.
     */
    private var index = 0

    /**
     * The number of titles sets the number of pages, and each position here must match a branch in
     * OrderFragment.refreshData, which maps it to a status filter.
     */
    val titles = arrayOf("全部", "待接单", "待支付", "待收货", "已送达", "待评价")
    /**
     * Cache of created fragments, indexed by page, so onResume can reach the visible one; a slot
     * stays null until the pager asks for that page.
     */
    val fragments: Array<OrderFragment?> = arrayOfNulls(titles.size)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)


        // A missing intent or a missing extra both fall back to the first tab.
        index = intent?.getIntExtra(Constant.EXTRA_INDEX, 0) ?: 0

        initView()
    }


    private fun initView() {
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return titles.size
            }

            // Creates a fragment for a position only once and reuses it afterwards.
            override fun getItem(position: Int): Fragment {
                if (fragments[position] == null) {
                    fragments[position] = OrderFragment()
                }
                // The position is copied into the fragment before it is returned, because
                // refreshData uses it to choose the filter; without it every tab would show the
                // unfiltered list.
                fragments[position]!!.index = position

                return fragments[position]!!
            }


            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            // Pages the fragment manager restores after the activity is recreated skip getItem,
            // so they are cached here.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                fragments[position] = super.instantiateItem(container, position) as OrderFragment
                return fragments[position]!!
            }


        }

        // Tabs take their labels from getPageTitle, so they follow the titles array.
        tabLayout.setupWithViewPager(viewPager)

        // Set after the adapter and tabs exist, so the tab that was passed in is selected.
        viewPager.currentItem = index
    }

    override fun onResume() {
        super.onResume()
        // The flag is static and is cleared here before refreshing, so one payment result triggers
        // only one reload.
        if (WXPayEntryActivity.isPaySuccess) {
            WXPayEntryActivity.isPaySuccess = false
            // Only the visible page reloads; other cached pages keep their old data until they
            // refresh on their own.
            fragments[viewPager.currentItem]?.refreshData()
        }
    }


    /**
     * One page of orders; index selects the status filter, and the shared LoadData objects drive
     * the list, cancelling and confirming delivery.
     */
    class OrderFragment : BaseFragment() {

        /**
         * Request code used both for the detail screen and the review screen; onActivityResult
         * does not check it and reloads on any RESULT_OK.
         */
        private val REQUEST_REFRESH_ID = 123


        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

            return inflater.inflate(R.layout.fragment_list, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView runs first because it creates the dialog and adapter that initRequest's
            // list listener fills; the cancel and confirm requests only need to exist before a
            // button is tapped.
            initView()
            initRequest()
        }

        private lateinit var loadData: LoadData<OrderListEntity>
        private lateinit var payDialog: PayDialog
        private fun initRequest() {

            loadData = LoadData(Api.GetOrderList, this)
            // The refresh listener binds the list request to recyclerView, so loaded pages appear
            // through the adapter set in initView.
            loadData._setOnLoadingListener(SimpleRefreshListener(recyclerView, loadData))

            // After a cancel, the server message is shown and the current filtered list is
            // reloaded so the order's new status appears.
            cancelData = LoadData(Api.CancelOrder, this)
            cancelData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    refreshData()
                }
            })
            // Confirming delivery follows the same flow as cancelling: show the message, then
            // reload.
            takeData = LoadData(Api.ConformArrived, this)
            takeData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    refreshData()
                }
            })
        }

        private fun initView() {

            // Needs an attached activity; it is created once per view and reused by every pay
            // button.
            payDialog = PayDialog(activity!!)

            recyclerView.adapter = object : _BaseRecyclerAdapter<OrderListEntity.OrderItem>(R.layout.item_order) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderListEntity.OrderItem) {

                    holder.getView<TextView>(R.id.tv_orderSn).text = "订单编号:${s.code}"
                    holder.getView<TextView>(R.id.tv_count).text = "共${s.orderItemList.size}计"
                    holder.getView<TextView>(R.id.tv_total).text = "¥${s.totalPrice}"
                    // A null or blank freight shows a placeholder text instead of a price.
                    if (s.freight.isNullOrBlank()) {
                        holder.getView<TextView>(R.id.tv_logistics).text = "商家待确认"
                    } else {
                        holder.getView<TextView>(R.id.tv_logistics).text = "¥${s.freight}"
                    }

                    // A new nested adapter is built on each bind, over this order's own item list.
                    holder.getView<RecyclerView>(R.id.recyclerView)
                            .adapter = object : _BaseRecyclerAdapter<OrderListEntity.X>(R.layout.item_order_goods, s.orderItemList) {
                        override fun bindViewHolder(vh: _ViewHolder, position: Int, goods: OrderListEntity.X) {

                            // The per-goods total section is hidden in every nested row, since the
                            // order total is shown on the outer row.
                            vh.getView<View>(R.id.layout_total).visibility = View.GONE

                            val ivGoods = vh.getView<ImageView>(R.id.iv_goods)
                            Glide.with(ivGoods).load(goods.goodsThumbs.toUrl()).into(ivGoods)

                            vh.getView<TextView>(R.id.tv_name).text = goods.goodsName

                            vh.getView<TextView>(R.id.tv_integral).text = "此商品返利${goods.goodsIntegral}积分"

                            vh.getView<TextView>(R.id.tv_price).text = "¥${goods.goodsSalePrice}"
                            vh.getView<TextView>(R.id.tv_count).text = "×${goods.goodsAmount}"

                            // Tapping a goods row opens the detail of the whole order, the same as
                            // tapping the outer row.
                            vh.rootView.setOnClickListener {
                                startActivityForResult<OrderDetailActivity>(REQUEST_REFRESH_ID, Constant.EXTRA_ID to s.orderId)
                            }
                        }
                    }


                    // Every branch sets both the status text and the button visibility, because
                    // rows are reused; leaving one out would keep the previous order's button.
                    when (s.orderStatus) {
                        1 -> {
                            holder.getView<TextView>(R.id.tv_status).text = "门店接单"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_button).text = "取消订单"
                            holder.getView<TextView>(R.id.tv_button).setOnClickListener {
                                requireActivity().alert {
                                    message = "确认取消订单么?"
                                    positiveButton(android.R.string.ok) {
                                        cancelData.refreshDataForMap("orderId" to s.orderId)
                                    }
                                    negativeButton(android.R.string.cancel) {

                                    }
                                }.show()
                            }
                        }
                        2 -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待支付"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_button).text = "去付款"
                            holder.getView<TextView>(R.id.tv_button).setOnClickListener {
                                payDialog.showPayList(s.orderId, s.totalPrice)
                            }
                        }
                        // Statuses 3, 4, 5 and 345 all show the same label with no button; 345 is
                        // the value refreshData sends for the fourth tab.
                        3, 4, 5, 345 -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待收货"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.GONE
                        }
                        6 -> {
                            holder.getView<TextView>(R.id.tv_status).text = "已送达"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_button).text = "确认收货"
                            holder.getView<TextView>(R.id.tv_button).setOnClickListener {
                                requireActivity().alert {
                                    message = "确认收货么?"
                                    positiveButton(android.R.string.ok) {
                                        takeData.refreshDataForMap("orderId" to s.orderId)
                                    }
                                    negativeButton(android.R.string.cancel) {

                                    }
                                }.show()
                            }
                        }
                        7 -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待评价"
                            holder.getView<TextView>(R.id.tv_button).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_button).text = "去评价"
                            holder.getView<TextView>(R.id.tv_button).setOnClickListener {
                                startActivityForResult<OrderCommentActivity>(REQUEST_REFRESH_ID,
                                        Constant.EXTRA_ID to s.orderId)
                            }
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

                    holder.rootView.setOnClickListener {
                        startActivityForResult<OrderDetailActivity>(REQUEST_REFRESH_ID,
                                Constant.EXTRA_ID to s.orderId)
                    }
                }
            }
        }


        /**
         * Set by the activity's pager in getItem; values outside 0..5 make refreshData send no
         * request. It is kept in the arguments, so a page restored after the activity is
         * recreated keeps its tab.
         */
        var index: Int
            get() = arguments?.getInt(Constant.EXTRA_INDEX) ?: 0
            set(value) { arguments = Bundle().apply { putInt(Constant.EXTRA_INDEX, value) } }
        /**
         * The list is requested when the page is first visible rather than when it is created, so
         * pages the user never opens make no request.
         */
        override fun __onFragmentFirstVisible() {

            refreshData()
        }

        /**
         * Always sends the user id; every tab but the first also sends one orderStatus filter. It
         * needs initRequest to have run, or the lateinit loadData throws, and it needs a signed-in
         * user, or user!! throws.
         */
        fun refreshData() {
            when (index) {
                0 -> loadData.refreshDataForMap("userId" to UserInfoManger.user!!.userId)
                1 -> loadData.refreshDataForMap("userId" to UserInfoManger.user!!.userId, "orderStatus" to 1)
                2 -> loadData.refreshDataForMap("userId" to UserInfoManger.user!!.userId, "orderStatus" to 2)
                // Example: the fourth tab, index 3, sends orderStatus 345, and rows returned with
                // statuses 3, 4, 5 or 345 are shown as the same status.
                3 -> loadData.refreshDataForMap("userId" to UserInfoManger.user!!.userId, "orderStatus" to 345)
                4 -> loadData.refreshDataForMap("userId" to UserInfoManger.user!!.userId, "orderStatus" to 6)
                5 -> loadData.refreshDataForMap("userId" to UserInfoManger.user!!.userId, "orderStatus" to 7)
            }
        }

        private lateinit var cancelData: LoadData<Void>
        private lateinit var takeData: LoadData<Void>

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Any screen that returns RESULT_OK causes a reload of this page's filter.
            if (resultCode == Activity.RESULT_OK) {
                refreshData()
            }
        }
    }
}
