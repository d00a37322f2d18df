/*
 * Shows the user's orders in a tabbed pager, where each tab is an OrderFragment filtered by an
 * order status and each row offers actions for its order. The activity reads the starting tab from
 * its intent, builds the pager and keeps each page in the fragments array so onResume can reach
 * the visible one. Each fragment inflates a list, sets up four LoadData requests and loads its
 * list when first shown. Cancel and confirm-arrival requests reload the list when they complete,
 * while the repeat-order request opens the cart. Screens opened from a row report back through
 * onActivityResult, and a payment-success flag on WXPayEntryActivity reloads the current tab on
 * resume.
 */
package com.cq.xlgj.ui.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.base.BaseFragment
import com.cq.xlgj.entity.goods.OrderListEntity
import com.cq.xlgj.entity.goods.OrderListEntity.X as OrderGoods
import com.cq.xlgj.entity.goods.OrderListEntity.OrderItem
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.cq.xlgj.widget.PayDialog
import com.cq.xlgj.wxapi.WXPayEntryActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener

import kotlinx.android.synthetic.main.activity_order.*
import kotlinx.android.synthetic.main.fragment_list.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.support.v4.startActivityForResult

class OrderListActivity:BaseActivity(){

    /**
     * Starting tab from EXTRA_INDEX, default 0; it is applied to the pager once, in initView.
     */
    private var index:Int = 0

    /**
     * The order of these titles must match the index cases in OrderFragment.refreshData, which map
     * positions 0 to 5 to status filters.
     */
    val titles = arrayOf("全部","待确认","待支付","待收货","已送达","待评价")
    /**
     * One slot per tab, filled by getItem or instantiateItem. A slot stays null until its page is
     * created, so readers use safe calls.
     */
    val fragments:Array<OrderFragment?> = arrayOfNulls(titles.size)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order)
        // Both the safe call on intent and the elvis default fall back to tab 0 when no extra is
        // present.
        index = intent?.getIntExtra(Constant.EXTRA_INDEX,0)?:0
        initView()
    }

    private fun initView() {
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager){
            override fun getCount(): Int = titles.size
            // Runs only when the fragment manager has no fragment for this position. It creates
            // the page once, reuses it from the array afterwards and stamps the position so the
            // fragment knows its filter.
            override fun getItem(position: Int): Fragment {
                if (fragments[position] == null){
                    fragments[position] = OrderFragment()
                }
                val fragment = fragments[position]
                fragment!!.index = position
                return fragments[position]!!
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }

            // Pages the fragment manager restores after the activity is recreated skip getItem,
            // so they are cached here.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                fragments[position] = super.instantiateItem(container, position) as OrderFragment
                return fragments[position]!!
            }
        }
        // setupWithViewPager takes the tab labels from getPageTitle, so the adapter must be set
        // before this call.
        tabLayout.setupWithViewPager(viewPager)
        // Set after the tabs are linked, so the tab strip and the page show the same selection.
        viewPager.currentItem = index
    }

    override fun onResume() {
        super.onResume()

        // The flag is cleared before refreshing, so one payment causes one reload. Only the tab on
        // screen is reloaded, and nothing happens if its fragment has not been created.
        if (WXPayEntryActivity.isPaySuccess){
            WXPayEntryActivity.isPaySuccess = false
            val fragment = fragments[viewPager.currentItem]
            fragment?.refreshData()
        }
    }

    class OrderFragment : BaseFragment(){

        /**
         * Request code used when opening the detail and comment screens; onActivityResult does not
         * check it.
         */
        val REQUEST_REFRESH_ID = 123

        /**
         * loadData fills the list, and the next three send one-off actions for a row. All are
         * lateinit and assigned in initRequest, so calling refreshData or any action before
         * onViewCreated throws.
         */
        private lateinit var loadData: LoadData<OrderListEntity>
        private lateinit var cancelData: LoadData<Void>
        private lateinit var takeData: LoadData<Void>
        private lateinit var oneMoreData: LoadData<Void>
        /**
         * Created in initView from the host activity and opened by the pay button on status 2
         * rows.
         */
        private lateinit var payDialog: PayDialog

        /**
         * This is the tab position set by the pager adapter. It picks the status filter in
         * refreshData and must be assigned before the first refresh. It is kept in the arguments,
         * so a page restored after the activity is recreated keeps its tab.
         */
        var index:Int
            get() = arguments?.getInt(Constant.EXTRA_INDEX) ?: 0
            set(value) { arguments = Bundle().apply { putInt(Constant.EXTRA_INDEX, value) } }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_list,container,false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView sets the adapter and payDialog first; initRequest then wires the list
            // request to the same recyclerView.
            initView()
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.GetOrderList,this)
            // The list request's results and loading state are handed to SimpleRefreshListener
            // together with recyclerView, not handled in this class.
            loadData._setOnLoadingListener(SimpleRefreshListener(recyclerView, loadData))
            cancelData = LoadData(Api.CancelOrder,this)
            // After a cancel completes, the server message is toasted and the list reloads with
            // the same tab filter.
            cancelData._setOnLoadingListener(object : SimpleRequestListener<Void>(){
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                        showToast(result.message)
                        refreshData()
                    }
                })
            takeData = LoadData(Api.ConformArrived,this)
            takeData._setOnLoadingListener(object : SimpleRequestListener<Void>(){
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                        showToast(result.message)
                        refreshData()
                    }
                })
            // When the request completes, it opens ShopCarActivity with request code 11. A
            // RESULT_OK from that screen also reloads this list, because onActivityResult ignores
            // the code.
            oneMoreData = LoadData(Api.AddOrderCart,this)
            oneMoreData._setOnLoadingListener(object : SimpleRequestListener<Void>(){
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                        showToast(result.message)
                        startActivityForResult<ShopCarActivity>(11)
                    }
                })
        }

        private fun initView() {
            payDialog = PayDialog(activity!!)
            recyclerView.apply {
                // Rows are recycled between orders, so each bind resets every view whose state
                // depends on the order status.
                adapter = object :_BaseRecyclerAdapter<OrderItem>(R.layout.item_order){
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderItem) {
                        holder.getView<TextView>(R.id.tv_orderSn).text = "订单编号:${s.code}"
                        holder.getView<TextView>(R.id.tv_total).text = "¥${s.totalPrice}"

                        // Example: a freight of null, "" or "  " shows the pending-merchant text,
                        // while "8" shows "¥8".
                        if (s.freight.isNullOrBlank()){
                            holder.getView<TextView>(R.id.tv_logistics).text = "商家待确认"
                        }else{
                            holder.getView<TextView>(R.id.tv_logistics).text = "¥${s.freight}"
                        }

                        // A new nested adapter is built on each bind from the order's
                        // orderItemList; each goods row hides its own total block.
                        holder.getView<RecyclerView>(R.id.recyclerView).adapter = object :_BaseRecyclerAdapter<OrderGoods>(R.layout.item_order_goods,s.orderItemList){
                            override fun bindViewHolder(vh: _ViewHolder, position: Int, goods: OrderGoods) {
                                vh.getView<View>(R.id.layout_total).visibility = View.GONE
                                vh.getView<ImageView>(R.id.iv_goods).apply {
                                    Glide.with(this).load(goods.goodsThumbs.toUrl()).into(this)
                                }
                                vh.getView<TextView>(R.id.tv_name).text = goods.goodsName

                                // For user type "5" the rebate line is hidden. For any other type,
                                // or when no user is set, it is shown with goodsIntegral.
                                if (UserInfoManger.user?.userType == "5"){
                                    vh.getView<TextView>(R.id.tv_integral).visibility = View.GONE
                                }else{
                                    vh.getView<TextView>(R.id.tv_integral).visibility = View.VISIBLE
                                    vh.getView<TextView>(R.id.tv_integral).text = "此商品可返利${goods.goodsIntegral}积分"
                                }


                                vh.getView<TextView>(R.id.tv_price).text = "¥${goods.goodsSalePrice}"
                                vh.getView<TextView>(R.id.tv_count).text = "×${goods.goodsAmount}"
                                // Uses the outer order's orderId, so tapping any goods line opens
                                // the same detail screen as the order row.
                                vh.rootView.setOnClickListener {
                                    startActivityForResult<OrderDetailActivity>(REQUEST_REFRESH_ID,Constant.EXTRA_ID to s.orderId)
                                }
                            }
                        }


                        (holder.getView<TextView>(R.id.tv_one_more)).visibility = View.GONE

                        // This button is hidden by default just above and made visible only for
                        // statuses 6, 7, 8, 9 and 100, but the listener is attached on every bind.
                        // The request sends orderId and the shop id, and UserInfoManger.area must
                        // be set or the !! throws.
                        holder.getView<TextView>(R.id.tv_one_more).setOnClickListener {
                            requireActivity().alert {
                                message="确认再来一单么?"
                                positiveButton(android.R.string.ok){
                                    oneMoreData.refreshDataForMap("orderId" to s.orderId,"shopId" to UserInfoManger.area!!.id)
                                }
                                negativeButton(android.R.string.cancel){
                                }
                            }.show()
                        }

                        // Maps the status code to a label, an action button and the repeat-order
                        // visibility. Codes 3, 4, 5 and 345 share one branch, so every row in tab
                        // 3, which filters with 345, reads as awaiting receipt. Unknown codes get
                        // a fallback label and no button.
                        when(s.orderStatus){
                            1->{//待接单
                                holder.getView<TextView>(R.id.tv_status).text = "门店接单"
                                holder.getView<TextView>(R.id.tv_button).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_button).text = "取消订单"

                                // Cancelling goes through a confirm dialog; only OK sends the
                                // request, whose completion handler reloads the list.
                                holder.getView<TextView>(R.id.tv_button).setOnClickListener {
                                    requireActivity().alert {
                                        message="确认取消订单么?"
                                        positiveButton(android.R.string.ok){
                                            cancelData.refreshDataForMap("orderId" to s.orderId)
                                        }
                                        negativeButton(android.R.string.cancel){
                                        }
                                    }.show()
                                }

                            }
                            2->{//待支付
                                holder.getView<TextView>(R.id.tv_status).text = "待支付"
                                holder.getView<TextView>(R.id.tv_button).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_button).text = "去付款"

                                holder.getView<TextView>(R.id.tv_button).setOnClickListener {
                                    // Passes the order id and total to the dialog. The list is not
                                    // reloaded here; the activity's onResume reloads the current
                                    // tab once WXPayEntryActivity.isPaySuccess is set.
                                    payDialog.showPayList(s.orderId,s.totalPrice)
                                }
                            }
                            3,4,5,345->{//待收货

                                holder.getView<TextView>(R.id.tv_status).text = "待收货"
                                // The hidden button may keep a listener from an earlier bind, but
                                // it cannot be tapped while GONE.
                                holder.getView<TextView>(R.id.tv_button).visibility = View.GONE
                            }
                            6->{//已送达
                                holder.getView<TextView>(R.id.tv_status).text = "已送达"
                                holder.getView<TextView>(R.id.tv_button).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_button).text = "确认收货"

                                holder.getView<TextView>(R.id.tv_button).setOnClickListener {
                                    requireActivity().alert {
                                        message="确认收货么?"
                                        positiveButton(android.R.string.ok){
                                            // On completion, takeData's listener toasts the
                                            // message and reloads the list.
                                            takeData.refreshDataForMap("orderId" to s.orderId)
                                        }
                                        negativeButton(android.R.string.cancel){
                                        }
                                    }.show()
                                }

                                (holder.getView<TextView>(R.id.tv_one_more)).visibility = View.VISIBLE
                            }
                            7->{//待评价
                                holder.getView<TextView>(R.id.tv_status).text = "待评价"
                                holder.getView<TextView>(R.id.tv_button).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_button).text = "去评价"

                                holder.getView<TextView>(R.id.tv_button).setOnClickListener {
                                    // The comment screen reports back through onActivityResult,
                                    // which reloads the list on RESULT_OK.
                                    startActivityForResult<OrderCommentActivity>(REQUEST_REFRESH_ID,Constant.EXTRA_ID to s.orderId)
                                }

                                (holder.getView<TextView>(R.id.tv_one_more)).visibility = View.VISIBLE
                            }
                            8->{//门店退回
                                holder.getView<TextView>(R.id.tv_status).text = "门店退回"
                                holder.getView<TextView>(R.id.tv_button).visibility = View.GONE
                                (holder.getView<TextView>(R.id.tv_one_more)).visibility = View.VISIBLE
                            }
                            9->{//已完成
                                holder.getView<TextView>(R.id.tv_status).text = "已完成"
                                holder.getView<TextView>(R.id.tv_button).visibility = View.GONE
                                (holder.getView<TextView>(R.id.tv_one_more)).visibility = View.VISIBLE
                            }
                            100->{//已取消
                                holder.getView<TextView>(R.id.tv_status).text = "已取消"
                                holder.getView<TextView>(R.id.tv_button).visibility = View.GONE
                                (holder.getView<TextView>(R.id.tv_one_more)).visibility = View.VISIBLE
                            }
                            else->{
                                holder.getView<TextView>(R.id.tv_status).text = "未知状态"
                                holder.getView<TextView>(R.id.tv_button).visibility = View.GONE
                            }
                        }



                        // Opens the order detail. Its result comes back with REQUEST_REFRESH_ID,
                        // and a RESULT_OK reloads the list.
                        holder.rootView.setOnClickListener {
                            startActivityForResult<OrderDetailActivity>(REQUEST_REFRESH_ID,Constant.EXTRA_ID to s.orderId)
                        }
                    }

                }
            }
        }

        /**
         * Loads the tab's list on first display. Later reloads come from row actions, activity
         * results and the activity's onResume.
         */
        override fun __onFragmentFirstVisible() {
            refreshData()
        }

        /**
         * Example: index 3 sends userId and orderStatus 345, index 0 sends only userId, and an
         * index outside 0..5 sends no request. The user!! requires a logged-in user.
         */
        fun refreshData(){
            when(index){
                0-> loadData.refreshDataForMap("userId" to UserInfoManger.user!!.userId)
                1->loadData.refreshDataForMap("userId" to UserInfoManger.user!!.userId,"orderStatus" to 1)
                2->loadData.refreshDataForMap("userId" to UserInfoManger.user!!.userId,"orderStatus" to 2)
                3->loadData.refreshDataForMap("userId" to UserInfoManger.user!!.userId,"orderStatus" to 345)
                4->loadData.refreshDataForMap("userId" to UserInfoManger.user!!.userId,"orderStatus" to 6)
                5->loadData.refreshDataForMap("userId" to UserInfoManger.user!!.userId,"orderStatus" to 7)
            }
        }

        /**
         * Any request code counts, so a RESULT_OK from the detail, comment or cart screen (code
         * 11) reloads the list, while any other result code does nothing.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode == Activity.RESULT_OK){
                refreshData()
            }
        }
    }
}
