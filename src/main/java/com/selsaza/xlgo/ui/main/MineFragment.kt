/*
 * Builds the user profile screen: it shows the cached user, order-status badges, an advertisement
 * list and entry points to integral, order list and settings screens. Three LoadData requests are
 * created in initRequest, each with a listener that writes its result straight into the views.
 * Loading the user data also re-requests the order counts, so a swipe refresh on the scroll view
 * updates both. The signed-in user is shared through UserInfoManger.user: refreshUserInfo only
 * reads it, and the user request's listener overwrites it. Clicks on the menu rows all arrive in
 * onClick, because initView registers this fragment as their listener.
 */
package com.selsaza.xlgo.ui.main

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
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseFragment
import com.selsaza.xlgo.entity.user.AdEntity
import com.selsaza.xlgo.entity.user.LoginEntity
import com.selsaza.xlgo.entity.user.OrderCountEntity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.network.SwipeRefreshHelper
import com.selsaza.xlgo.ui.common.WebActivity
import com.selsaza.xlgo.ui.goods.OrderListActivity
import com.selsaza.xlgo.ui.user.IntegralActivity
import com.selsaza.xlgo.ui.user.SettingActivity
import com.selsaza.xlgo.utils.refreshDataForMap
import com.selsaza.xlgo.utils.toUrl

import kotlinx.android.synthetic.main.fragment_mine.*

import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class MineFragment : BaseFragment() {

    private lateinit var userData: LoadData<LoginEntity>
    private lateinit var adData: LoadData<AdEntity>
    private lateinit var orderCountData: LoadData<OrderCountEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_mine, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // initView runs first so the views show any cached user and have their click handlers
        // before any request is started.
        initRequest()
    }

    private fun initRequest() {
        // orderCountData must be assigned before userData's listener is created, because that
        // listener's onLoadStart calls orderCountData; a lateinit property read before assignment
        // throws.
        orderCountData = LoadData(Api.GetOrderStateNo, this)
        orderCountData._setOnLoadingListener(object : SimpleRequestListener<OrderCountEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<OrderCountEntity>) {
                val orderCount = result.data
                // Each badge follows the same rule: a positive count is shown as text, and zero or
                // a negative value hides the badge. For example, state1 = 3 shows "3", and state1
                // = 0 sets GONE.
                if (orderCount.state1>0){
                    tv_orderPost.text = orderCount.state1.toString()
                    tv_orderPost.visibility = View.VISIBLE
                }else{
                    tv_orderPost.visibility = View.GONE
                }

                if (orderCount.state6>0){
                    tv_orderGet.text = orderCount.state6.toString()
                    tv_orderGet.visibility = View.VISIBLE
                }else{
                    tv_orderGet.visibility = View.GONE
                }

                if (orderCount.state7>0){
                    tv_orderComment.text = orderCount.state7.toString()
                    tv_orderComment.visibility = View.VISIBLE
                }else{
                    tv_orderComment.visibility = View.GONE
                }

                if (orderCount.state2>0){
                    tv_orderPay.text = orderCount.state2.toString()
                    tv_orderPay.visibility = View.VISIBLE
                }else{
                    tv_orderPay.visibility = View.GONE
                }

                // A single combined count, state345, drives the "send" badge.
                if(orderCount.state345>0){
                    tv_orderSend.text = orderCount.state345.toString()
                    tv_orderSend.visibility = View.VISIBLE
                }else{
                    tv_orderSend.visibility = View.GONE
                }
            }
        })
        orderCountData.refreshDataForMap()


        userData = LoadData(Api.GetUserinfo, this)
        // The helper is bound to the scroll view and to userData. Each time a user load starts,
        // the order counts are requested again, so one refresh updates the profile and the badges
        // together.
        userData._setOnLoadingListener(object : SwipeRefreshHelper<LoginEntity>(scrollView, userData) {
            override fun onLoadStart(api: Api, request: HttpRequest) {
                super.onLoadStart(api, request)
                orderCountData.refreshDataForMap()
            }

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<LoginEntity>) {
                super.onLoadComplete(api, request, result)
                // The result is stored in UserInfoManger before refreshUserInfo runs, because that
                // method reads only from UserInfoManger.user.
                UserInfoManger.user = result.data
                refreshUserInfo()
            }
        })
        userData._refreshData()

        adData = LoadData(Api.GetAdvertising, this)
        adData._setOnLoadingListener(object : SimpleRequestListener<AdEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AdEntity>) {
                // Every completed load installs a new adapter built over the returned list. Any
                // earlier adapter is replaced rather than updated.
                recyclerView.adapter = object : _BaseRecyclerAdapter<AdEntity.Item>(R.layout.item_mine_ad, result.data.list) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AdEntity.Item) {
                        val ivAd = holder.getView<ImageView>(R.id.iv_image)
                        Glide.with(ivAd).load(s.adImg.toUrl()).into(ivAd)
                        holder.rootView.setOnClickListener {
                            // Tapping an ad opens WebActivity in URL mode with the ad's adUrl as
                            // its data.
                            startActivity<WebActivity>(Constant.EXTRA_INDEX to WebActivity.WEB_URL, Constant.EXTRA_DATA to s.adUrl)
                        }
                    }
                }
            }
        })
        adData.refreshDataForMap()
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

    private fun refreshUserInfo() {
        // When no user is cached, the run block is skipped and the views keep their current
        // contents.
        UserInfoManger.user?.run {
            tv_nickName.text = name
            tv_level.text = memberLevel
            tv_integral.text = currentIntegral
            val ivHeader = iv_header
            Glide.with(ivHeader).load(photo.toUrl()).apply(RequestOptions.bitmapTransform(CircleCrop())).into(ivHeader)

            // Only this branch changes these two views: userType "5" hides the integral row and
            // the level. Nothing in this class sets them back to VISIBLE.
            if (userType=="5"){
                layout_integral.visibility = View.GONE
                tv_level.visibility = View.GONE
            }
        }
    }

    /**
     * The EXTRA_INDEX passed to OrderListActivity depends on the tapped row: 0 for the full order
     * entry, and 1 to 5 for post, pay, send, get and comment in that order.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_integral -> startActivity<IntegralActivity>()
            R.id.layout_order -> startActivity<OrderListActivity>(Constant.EXTRA_INDEX to 0)
            R.id.layout_orderPost -> startActivity<OrderListActivity>(Constant.EXTRA_INDEX to 1)
            R.id.layout_orderPay -> startActivity<OrderListActivity>(Constant.EXTRA_INDEX to 2)
            R.id.layout_orderSend -> startActivity<OrderListActivity>(Constant.EXTRA_INDEX to 3)
            R.id.layout_orderGet -> startActivity<OrderListActivity>(Constant.EXTRA_INDEX to 4)
            R.id.layout_orderComment -> startActivity<OrderListActivity>(Constant.EXTRA_INDEX to 5)
            // Settings is started for a result with request code 11.
            R.id.tv_setting -> startActivityForResult<SettingActivity>(11)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any RESULT_OK triggers this path. The cached user is
        // redrawn at once and then reloaded from the server, which also refreshes the order badges
        // through onLoadStart.
        if (resultCode == Activity.RESULT_OK) {
            refreshUserInfo()
            userData._refreshData()
        }
    }
}
