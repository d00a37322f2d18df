/*
 * Shows a searchable list of store orders for the current user, where the search can filter either
 * by customer name or by customer phone. onCreate builds the list adapter first, then the LoadData
 * request bound to the same RecyclerView, then the input listeners. Entering a search starts a
 * request through loadData with the chosen filter field. The picker only changes the type field
 * and the input hint. Tapping an order or one of its goods opens a detail screen, and returning
 * from either one reloads the list.
 */
package com.cq.xlgj.ui.stote

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.base.ReportTypeBean
import com.cq.xlgj.entity.goods.OrderListEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.ui.goods.OrderDetailActivity
import com.cq.xlgj.utils.KeyBoardUtils
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.refresh.SimpleRefreshListener
import org.jetbrains.anko.startActivityForResult

class StoreOrderSearchActivity : BaseActivity() {

    /**
     * One request code is shared by both detail screens, so a return from either one triggers the
     * same reload in onActivityResult.
     */
    val REQUEST_REFRESH_ID = 1232
    /**
     * search sends customerName only when this is exactly "1". Any other value is sent as
     * customerMobile.
     */
    private var type = "1"  //1客户姓名，2客户电话

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_search)
        // The order matters: search and onActivityResult use the lateinit loadData, so initRequest
        // must run before initListener makes searching possible.
        initView()
        initRequest()
        initListener()
    }

    private fun initListener() {
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // search runs only when the action is unspecified or search and a KeyEvent came
                // with it. Returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (event != null) {
                        search()
                    }
                }
                return false
            }
        })
        findViewById<TextView>(R.id.tv_search_status).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search_status -> {
                // The keyboard is closed before the picker opens so it does not stay over the
                // picker.
                KeyBoardUtils.closeKeybord(findViewById(R.id.et_search), this)
                chooseSearchType()
            }
        }
    }

    /**
     * The option list is rebuilt on every tap. Index 0 is "1"/name and index 1 is "2"/phone, and
     * dataList keeps the same order so the picker index maps straight back into allList.
     */
    private fun chooseSearchType() {
        val allList = ArrayList<ReportTypeBean>()
        var typeBean = ReportTypeBean()
        typeBean.typeId = "1"
        typeBean.labelName = "客户姓名"
        allList.add(typeBean)
        typeBean = ReportTypeBean()
        typeBean.typeId = "2"
        typeBean.labelName = "客户电话"
        allList.add(typeBean)

        //条件选择器
        val dataList = ArrayList<String>()
        for (type in allList) {
            dataList.add(type.labelName)
        }

        val pvNoLinkOptions = OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, options2, options3, v ->
                    type = allList[options1].typeId
                    findViewById<TextView>(R.id.tv_search_status).text = allList[options1].labelName
                    findViewById<EditText>(R.id.et_search).hint = "搜索${allList[options1].labelName}"
                }).setTitleText("")
                .setTitleSize(20)
                .setTitleColor(ContextCompat.getColor(this, R.color.color333))
                .setCancelText("取消")
                .setCancelColor(ContextCompat.getColor(this, R.color.color333))
                .setSubmitText("确定")
                .setSubmitColor(ContextCompat.getColor(this, R.color.color333))
                .setContentTextSize(20)
                .setTextColorCenter(ContextCompat.getColor(this, R.color.color333))
                .setLineSpacingMultiplier(1.8f)
                .setDividerColor(ContextCompat.getColor(this, R.color.driver))
                .setSelectOptions(0)
                .build<String>()
        pvNoLinkOptions.setPicker(dataList)
        pvNoLinkOptions.show()
    }

    /**
     * Created in initRequest and then used by both search and onActivityResult.
     */
    private lateinit var loadData: LoadData<OrderListEntity>

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads on any result for this request code, whatever the resultCode, so
        // changes made on a detail screen show up here.
        if (requestCode == REQUEST_REFRESH_ID) loadData._reLoadData(true)
    }

    private fun initRequest() {
        loadData = LoadData(Api.GetOrderList, this)
        // The refresh listener ties the RecyclerView to loadData, so refresh and load requests go
        // through this LoadData instance.
        loadData._setOnLoadingListener(SimpleRefreshListener(findViewById<RecyclerView>(R.id.recyclerView), loadData))
    }

    private fun search() {
        // Both branches send the current user's id along with the field text as a string. A blank
        // field is sent as an empty value. user is force-unwrapped, so a null user throws here.
        if (type == "1") {
            loadData.refreshDataForMap("userId" to UserInfoManger.user!!.userId,
                    "customerName" to "${findViewById<EditText>(R.id.et_search).text}")
        }else{
            loadData.refreshDataForMap("userId" to UserInfoManger.user!!.userId,
                    "customerMobile" to "${findViewById<EditText>(R.id.et_search).text}")
        }
    }

    private fun initView() {
        // When there are no results, the adapter shows layout_new_empty.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OrderListEntity.OrderItem>(R.layout.item_store_order) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_new_empty
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: OrderListEntity.OrderItem) {
                holder.getView<TextView>(R.id.tv_orderSn).text = "订单编号:" + item.code
                holder.getView<TextView>(R.id.tv_order_time).text = "下单时间：" + item.orderCreateDate
                holder.getView<TextView>(R.id.tv_order_store).text = item.storeName.toString()
                holder.getView<TextView>(R.id.tv_order_customer).text = "客户名称：" + item.customerName
                // A null or empty freight shows only the total. Otherwise freight is added, for
                // example total 100 and freight 10 give "总价：￥100,运费：￥10".
                if (TextUtils.isEmpty(item.freight)) {
                    holder.getView<TextView>(R.id.tv_price_detail).text = "总价：￥${item.totalPrice}"
                } else {
                    holder.getView<TextView>(R.id.tv_price_detail).text = "总价：￥${item.totalPrice},运费：￥${item.freight}"
                }
                holder.getView<TextView>(R.id.tv_total_price).text = "实际价格：￥${item.actualPrice}"

                // Each bind sets a new adapter on the row's nested list, built from that order's
                // orderItemList.
                holder.getView<RecyclerView>(R.id.recyclerView).run {
                    this.adapter = object : _BaseRecyclerAdapter<OrderListEntity.X>(R.layout.item_order_goods, item.orderItemList) {
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: OrderListEntity.X) {
                            // The shared goods layout has a total section and an integral section,
                            // and this screen hides both.
                            holder.getView<View>(R.id.layout_total).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_integral).visibility = View.GONE
                            Glide.with(holder.getView<ImageView>(R.id.iv_goods)).load(toUrl(goods.goodsThumbs)).into(holder.getView<ImageView>(R.id.iv_goods))
                            holder.getView<TextView>(R.id.tv_name).text = goods.goodsName
                            holder.getView<TextView>(R.id.tv_price).text = "¥" + goods.goodsSalePrice
                            holder.getView<TextView>(R.id.tv_count).text = "×" + goods.goodsAmount
                            // The divider is hidden only on the last row of a list with at least
                            // three goods. With 3 goods, position 2 hides it. With 2 goods,
                            // position 1 still shows it.
                            if (position == listData.size - 1 && listData.size >= 3) {
                                holder.getView<View>(R.id.view_line).visibility = View.GONE
                            } else {
                                holder.getView<View>(R.id.view_line).visibility = View.VISIBLE
                            }
                            // Tapping a goods row opens OrderDetailActivity with the parent
                            // order's orderId, not an id belonging to the goods.
                            holder.rootView.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    startActivityForResult<OrderDetailActivity>(REQUEST_REFRESH_ID, Constant.EXTRA_ID to item.orderId)
                                }
                            })
                        }
                    }
                }
                // The "more" label follows the same three-or-more threshold used for the divider.
                if (item.orderItemList.size >= 3) {
                    holder.getView<TextView>(R.id.tv_click_more).visibility = View.VISIBLE
                } else {
                    holder.getView<TextView>(R.id.tv_click_more).visibility = View.GONE
                }
                // 1-待确认，2-待支付，3-待收货，4-可发货，5-已发货，6-已送达，7-待评价，8-门店退回，9-已完成，100-已取消
                when (item.orderStatus) {
                    // Rows are recycled, so every branch sets the button visibility explicitly.
                    // Only status 1 and status 4 show an action button. Any code not listed falls
                    // to the unknown-status text.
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

                // Tapping the order row itself opens StoreOrderDetailActivity, which is a
                // different screen from the one opened by a goods tap. Both use
                // REQUEST_REFRESH_ID.
                holder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivityForResult<StoreOrderDetailActivity>(REQUEST_REFRESH_ID, Constant.EXTRA_ID to item.orderId)
                    }

                })
            }
        }

    }
}
