/*
 * Builds the home screen, which loads three remote lists (banners, promoted goods and limited
 * brands) through `LoadData` and shows them in a pager, a goods list and a brand logo list.
 * `initView` wires the click handlers and creates both list adapters. `initRequest` then creates
 * the loaders, whose completion callbacks fill those adapters. The brand loader drives the other
 * two: when its load starts it also refreshes banners and goods, so one brand refresh reloads the
 * whole screen. Every tap opens another activity, passing ids or URLs as intent extras.
 */
package com.cq.xlgj.ui.main

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseFragment
import com.cq.xlgj.entity.goods.BrandsEntity
import com.cq.xlgj.entity.goods.GoodsListEntity
import com.cq.xlgj.entity.home.BannerEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.network.SwipeRefreshHelper
import com.cq.xlgj.ui.common.WebActivity
import com.cq.xlgj.ui.goods.FilterActivity
import com.cq.xlgj.ui.goods.GoodsDetailActivity
import com.cq.xlgj.ui.goods.LogoActivity
import com.cq.xlgj.ui.goods.SearchGoodsActivity
import com.cq.xlgj.ui.user.AboutUsActivity
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BaseAdapter
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import kotlinx.android.synthetic.main.fragment_home.*
import org.jetbrains.anko.support.v4.startActivity

/**
 * A simple [Fragment] subclass.
 *
 */
class HomeFragment : BaseFragment() {


    /**
     * Assigned in `initRequest`; reading them before `onViewCreated` has run throws, because they
     * are `lateinit`.
     */
    private lateinit var bannerData: LoadData<BannerEntity>
    private lateinit var proGoodsData: LoadData<GoodsListEntity>
    private lateinit var brandData: LoadData<BrandsEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Passing `false` leaves attaching the view to the fragment manager, which adds it to
        // `container` itself.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before `initRequest`, because the load callbacks write into `goodsAdapter` and
        // `brandAdapter`, which are created only here.
        initView()
        initRequest()

    }

    private fun initRequest() {
        bannerData = LoadData(Api.GetBanners, this)
        bannerData._setOnLoadingListener(object : SimpleRequestListener<BannerEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<BannerEntity>) {
                // Each banner load builds a new pager adapter over `result.data.list`, replacing
                // the previous pages rather than updating them.
                viewPagerTop.setAdapter(object : _BasePagerAdapter<BannerEntity.X>(R.layout.page_image, result.data.list) {
                    override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: BannerEntity.X) {

                        val iv_image = holder.getView<ImageView>(R.id.iv_image)
                        Glide.with(iv_image).load(s.imagePath.toUrl()).into(iv_image)

                        holder.rootView.setOnClickListener(object:View.OnClickListener{
                            override fun onClick(v: View?) {
                                // Passes `WEB_URL` as the mode under `EXTRA_INDEX` and the
                                // banner's `likePath` as the target under `EXTRA_DATA`.
                                startActivity<WebActivity>(Constant.EXTRA_INDEX to WebActivity.WEB_URL, Constant.EXTRA_DATA to s.likePath)
                            }

                        })
                    }
                })
                // The indicator is re-bound after each new adapter, so its page count matches the
                // latest banner list.
                indicatorView.setupWithViewPager(viewPagerTop)
            }
        })

        proGoodsData = LoadData(Api.GetProGoodsList, this)
        proGoodsData._setOnLoadingListener(object : SimpleRequestListener<GoodsListEntity>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<GoodsListEntity>) {
                if (result.data.list.isNullOrEmpty()){
                    layout_goods.visibility = View.GONE
                }else{
                    layout_goods.visibility = View.VISIBLE
                }
                goodsAdapter._setItemToUpdate(result.data.list)
            }

        })

        brandData = LoadData(Api.GetLimitBrands, this)
        // The helper is given `scrollView` and `brandData`, and this listener's overrides call
        // through to it before doing their own work.
        brandData._setOnLoadingListener(object :SwipeRefreshHelper<BrandsEntity>(scrollView, brandData){
            override fun onLoadStart(api: Api, request: HttpRequest) {
                super.onLoadStart(api, request)
                // Refreshing banners and goods here means they reload whenever a brand load
                // starts, not on their own schedule.
                proGoodsData._refreshData()
                bannerData._refreshData()
            }

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<BrandsEntity>) {
                super.onLoadComplete(api, request, result)
                brandAdapter._setItemToUpdate(result.data.list)
            }
        })

        // This single call starts the first load of all three lists, through the `onLoadStart`
        // override above.
        brandData._refreshData()

    }

    private fun initView() {
        tv_search.setOnClickListener {
            startActivity<SearchGoodsActivity>()
        }
        iv_message.setOnClickListener {
            startActivity<AboutUsActivity>()
        }

        iv_go.setOnClickListener {
            startActivity<FilterActivity>()
        }

        goodsAdapter = object : _BaseRecyclerAdapter<GoodsListEntity.Goods>(R.layout.item_home_goods){
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsListEntity.Goods) {
                val iv_goods = holder.getView<ImageView>(R.id.iv_goods)
                Glide.with(iv_goods).load(s.thumbs.toUrl()).into(iv_goods)
                // For example, a `salePrice` of 12.5 is shown with two decimals after "¥".
                holder.getView<TextView>(R.id.tv_price).text = "¥${_Doubles.format(s.salePrice, 2, true)}"
                // blank price shows nothing, "null" shows 0.00, a zero value is kept as written
                holder.getView<TextView>(R.id.tv_market).text = "¥${s.price.let {
                    when {
                        it.isNullOrBlank() -> ""
                        it == "null" -> "0.00"
                        _Doubles.toDouble(it) != 0.0 -> _Doubles.format(_Doubles.toDouble(it), 2, true)
                        else -> it
                    }
                }}"

                // The strike-through flag is OR-ed onto the existing paint flags, so other flags
                // stay set and re-binding a recycled row leaves the flag unchanged.
                holder.getView<TextView>(R.id.tv_market).paint.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }

                holder.rootView.setOnClickListener {
                    startActivity<GoodsDetailActivity>(Constant.EXTRA_ID to s.id)
                }
            }
        }
        recyclerViewGoods.adapter = goodsAdapter

        tv_more.setOnClickListener {
            startActivity<LogoActivity>()
        }

        brandAdapter = object : _BaseAdapter<BrandsEntity.X>(R.layout.item_home_logo){
            override fun bindViewHolder(holder: ViewHolder, position: Int, s: BrandsEntity.X) {
                val iv_image = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(iv_image).load(s.path.toUrl()).into(iv_image)

                holder.rootView.setOnClickListener {
                    // The literal `"brandId"` under `EXTRA_ID` tells the search screen which field
                    // `EXTRA_DATA` holds. The brand name goes in as the screen title.
                    startActivity<SearchGoodsActivity>(Constant.EXTRA_ID to "brandId", Intent.EXTRA_TITLE to s.name, Constant.EXTRA_DATA to s.id)
                }
            }

        }
        recyclerViewLogo.adapter = brandAdapter
    }

    /**
     * Created in `initView` and filled by the load callbacks in `initRequest`.
     */
    private lateinit var goodsAdapter: _BaseRecyclerAdapter<GoodsListEntity.Goods>
    private lateinit var brandAdapter : _BaseAdapter<BrandsEntity.X>

}
