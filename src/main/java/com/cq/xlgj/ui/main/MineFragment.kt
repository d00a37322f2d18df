/*
 * Builds the personal-center screen: it inflates fragment_mine, draws the cached user and wires
 * click handlers, then starts three loaders for order counts, user info and advertisements. The
 * user-info loader drives pull-to-refresh on scrollView, and each time it starts it also reloads
 * the order counts. Its result replaces the user held in UserInfoManger before the header is
 * redrawn. Order badges appear only for positive counts, and ads become a list whose items open
 * WebActivity. A RESULT_OK return from another screen redraws from the cache and reloads the user.
 */
package com.cq.xlgj.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseFragment
import com.cq.xlgj.entity.user.AdEntity
import com.cq.xlgj.entity.user.LoginEntity
import com.cq.xlgj.entity.user.OrderCountEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.network.SwipeRefreshHelper
import com.cq.xlgj.ui.common.WebActivity
import com.cq.xlgj.ui.goods.OrderListActivity
import com.cq.xlgj.ui.user.IntegralActivity
import com.cq.xlgj.ui.user.SettingActivity
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import kotlinx.android.synthetic.main.fragment_mine.*

import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * 个人中心
 */
class MineFragment : BaseFragment() {


    /**
     * Assigned in initRequest, which creates orderCountData first because userData's onLoadStart
     * calls it. onActivityResult also relies on userData being set, which happens in
     * onViewCreated.
     */
    private lateinit var userData: LoadData<LoginEntity>
    private lateinit var adData: LoadData<AdEntity>
    private lateinit var orderCountData: LoadData<OrderCountEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before any request starts, so the header shows the cached user and the
        // click handlers are bound before network results arrive.
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Created before userData on purpose, since the user loader's start callback refreshes
        // these counts.
        orderCountData = LoadData<OrderCountEntity>(Api.GetOrderStateNo, this).also { data ->
            data._setOnLoadingListener(object : SimpleRequestListener<OrderCountEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<OrderCountEntity>) {
                    val data = result.data
                    // Each badge follows one rule: a count above zero is shown as text, and zero
                    // or less hides the badge. For example, state1 = 3 shows "3" on tv_orderPost,
                    // while state1 = 0 sets it to GONE. The mapping is state1 to post, state6 to
                    // get, state7 to comment, state2 to pay and state345 to send.
                    if (data.state1 > 0) {
                        tv_orderPost.text = data.state1.toString()
                        tv_orderPost.visibility = View.VISIBLE
                    } else {
                        tv_orderPost.visibility = View.GONE
                    }

                    if (data.state6 > 0) {
                        tv_orderGet.text = data.state6.toString()
                        tv_orderGet.visibility = View.VISIBLE
                    } else {
                        tv_orderGet.visibility = View.GONE
                    }

                    if (data.state7 > 0) {
                        tv_orderComment.text = data.state7.toString()
                        tv_orderComment.visibility = View.VISIBLE
                    } else {
                        tv_orderComment.visibility = View.GONE
                    }

                    if (data.state2 > 0) {
                        tv_orderPay.text = data.state2.toString()
                        tv_orderPay.visibility = View.VISIBLE
                    } else {
                        tv_orderPay.visibility = View.GONE
                    }

                    if (data.state345 > 0) {
                        tv_orderSend.text = data.state345.toString()
                        tv_orderSend.visibility = View.VISIBLE
                    } else {
                        tv_orderSend.visibility = View.GONE
                    }
                }
            })
            data.refreshDataForMap()
        }

        userData = LoadData<LoginEntity>(Api.GetUserinfo, this).also { data ->
            data._setOnLoadingListener(object : SwipeRefreshHelper<LoginEntity>(scrollView, data) {
                override fun onLoadStart(api: Api, request: HttpRequest) {
                    super.onLoadStart(api, request)
                    // Any start of a user-info load, including a pull-to-refresh, also refreshes
                    // the order counts, so the badges stay in step with the user data.
                    orderCountData.refreshDataForMap()
                }

                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<LoginEntity>) {
                    super.onLoadComplete(api, request, result)
                    // When the response carries no token, the previous token is copied over so the
                    // stored user keeps it. This needs a cached user at this point, because the !!
                    // throws if UserInfoManger.user is null.
                    if (result.data.token == null)
                        result.data.token = UserInfoManger.user!!.token
                    // The cache is replaced before refreshUserInfo runs, because that method reads
                    // only from UserInfoManger.user.
                    UserInfoManger.user = result.data
                    refreshUserInfo()
                }
            })
            data._refreshData()
        }

        adData = LoadData<AdEntity>(Api.GetAdvertising, this).also { data ->
            data._setOnLoadingListener(object : SimpleRequestListener<AdEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AdEntity>) {
                    // A new adapter is built on every ad load and replaces any earlier one; the
                    // list comes directly from result.data.list.
                    recyclerView.adapter = object : _BaseRecyclerAdapter<AdEntity.Item>(R.layout.item_mine_ad, result.data.list) {
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AdEntity.Item) {
                            holder.getView<ImageView>(R.id.iv_image).let {
                                Glide.with(it).load(s.adImg.toUrl()).into(it)
                            }
                            holder.rootView.setOnClickListener {
                                // The index extra is set to WebActivity.WEB_URL and the data extra
                                // carries the clicked item's adUrl.
                                startActivity<WebActivity>(
                                    Constant.EXTRA_INDEX to WebActivity.WEB_URL,
                                    Constant.EXTRA_DATA to s.adUrl
                                )
                            }
                        }
                    }
                }

            })

            data.refreshDataForMap()
        }
    }

    private fun initView() {
        refreshUserInfo()
        layout_integral.setOnClickListener(this)
        layout_order.setOnClickListener(this)
        layout_orderPost.setOnClickListener(this)
        layout_orderPay.setOnClickListener(this)
        layout_orderSend.setOnClickListener(this)
        layout_orderGet.setOnClickListener(this)
        layout_orderComment.setOnClickListener(this)
        tv_setting.setOnClickListener(this)
    }

    /**
     * Redraws from the cached user and does nothing when there is none. When userType is "5", the
     * points row and the level are hidden; for another type they are shown again.
     */
    private fun refreshUserInfo() {
        // The safe call skips all of the drawing when no user is cached, so the views keep their
        // layout defaults.
        UserInfoManger.user?.also {
            tv_nickName.text = it.name
            tv_level.text = it.memberLevel
            tv_integral.text = it.currentIntegral
            iv_header.let { view ->
                Glide.with(view).load(it.photo.toUrl()).apply(RequestOptions.bitmapTransform(CircleCrop())).into(view)
            }
            if (it.userType == "5") {//该类型用户不显示积分和等级
                layout_integral.visibility = View.GONE
                tv_level.visibility = View.GONE
            } else {
                layout_integral.visibility = View.VISIBLE
                tv_level.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The order entries open OrderListActivity with a tab index: all is 0, post 1, pay 2, send 3,
     * get 4 and comment 5. Ids that no branch matches are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_setting -> {//设置
                // Uses request code 11. onActivityResult checks only resultCode, so any RESULT_OK
                // return refreshes the user, whichever request started it.
                startActivityForResult<SettingActivity>(11)
            }
            R.id.layout_integral -> {//我的积分
                startActivity<IntegralActivity>()
            }
            R.id.layout_order -> {//我的订单 --- 全部
                startActivity<OrderListActivity>(Constant.EXTRA_INDEX to 0)
            }
            R.id.layout_orderGet -> {//我的订单 --- 已收货
                startActivity<OrderListActivity>(Constant.EXTRA_INDEX to 4)
            }
            R.id.layout_orderPay -> {//我的订单 --- 未付款
                startActivity<OrderListActivity>(Constant.EXTRA_INDEX to 2)
            }
            R.id.layout_orderComment -> {//我的订单 --- 待评价
                startActivity<OrderListActivity>(Constant.EXTRA_INDEX to 5)
            }
            R.id.layout_orderSend -> {//我的订单 --- 待发货
                startActivity<OrderListActivity>(Constant.EXTRA_INDEX to 3)
            }
            R.id.layout_orderPost -> {//我的订单 --- 待邮寄
                startActivity<OrderListActivity>(Constant.EXTRA_INDEX to 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The cached data is redrawn first so the view updates at once. The fresh load that
        // follows redraws the header again when it completes and, through its start callback, also
        // refreshes the order counts.
        if (resultCode == Activity.RESULT_OK) {
            refreshUserInfo()
            userData._refreshData()
        }
    }
}
