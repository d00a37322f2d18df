/*
 * Builds the home screen: a banner pager with a dot indicator, a promoted goods list and a brand
 * logo grid, each filled by its own LoadData request. onViewCreated first wires the click handlers
 * and creates both adapters, then creates the three loaders. The brand loader is bound to a
 * SwipeRefreshHelper on the scroll view, and its load start also refreshes the banner and goods
 * loaders, so one refresh reloads all three. Taps open other screens through Anko's startActivity,
 * passing pairs as intent extras.
 */
package com.selsaza.xlgo.ui.main

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.selsaza.core.adapter._BaseAdapter
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.core.widget._CirclePageIndicatorView
import com.selsaza.core.widget.view._GridView
import com.selsaza.core.widget.view._TextView
import com.selsaza.core.widget.view._ViewPager
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseFragment
import com.selsaza.xlgo.entity.goods.BrandsEntity
import com.selsaza.xlgo.entity.goods.GoodsListEntity
import com.selsaza.xlgo.entity.home.BannerEntity
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.network.SwipeRefreshHelper
import com.selsaza.xlgo.ui.common.WebActivity
import com.selsaza.xlgo.ui.goods.FilterActivity
import com.selsaza.xlgo.ui.goods.GoodsDetailActivity
import com.selsaza.xlgo.ui.goods.LogoActivity
import com.selsaza.xlgo.ui.goods.SearchGoodsActivity
import com.selsaza.xlgo.ui.user.AboutUsActivity
import com.selsaza.xlgo.utils.toUrl

import org.jetbrains.anko.support.v4.startActivity

//首页
class HomeFragment : BaseFragment() {

    /**
     * The three loaders are created in initRequest. brandData's listener calls the other two,
     * which are assigned before brandData is started.
     */
    private lateinit var bannerData: LoadData<BannerEntity>
    private lateinit var proGoodsData: LoadData<GoodsListEntity>
    private lateinit var brandData: LoadData<BrandsEntity>
    /**
     * Both adapters must exist before any request starts, because the load callbacks push their
     * lists into them.
     */
    private lateinit var brandAdapter: _BaseAdapter<BrandsEntity.X>
    private lateinit var goodsAdapter: _BaseRecyclerAdapter<GoodsListEntity.Goods>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Order matters: initView assigns the lateinit adapters that initRequest's callbacks use.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        bannerData = LoadData(Api.GetBanners, this)
        bannerData._setOnLoadingListener(object : SimpleRequestListener<BannerEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<BannerEntity>) {
                // A new pager adapter replaces the old one on every banner load rather than
                // updating it. Each page loads imagePath through Glide, and a tap opens
                // WebActivity with likePath.
                view!!.findViewById<_ViewPager>(R.id.viewPagerTop).adapter = object : _BasePagerAdapter<BannerEntity.X>(R.layout.page_image, result.data.list) {
                    override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: BannerEntity.X) {
                        holder.getView<ImageView>(R.id.iv_image).let { Glide.with(it).load(s.imagePath.toUrl()).into(it) }
                        holder.rootView.setOnClickListener {
                            startActivity<WebActivity>(Constant.EXTRA_INDEX to WebActivity.WEB_URL, Constant.EXTRA_DATA to s.likePath)
                        }
                    }
                }
                // The indicator is bound again after each new adapter so it follows the pager's
                // current adapter.
                view!!.findViewById<_CirclePageIndicatorView>(R.id.indicatorView).setupWithViewPager(view!!.findViewById<_ViewPager>(R.id.viewPagerTop))
            }
        })
        proGoodsData = LoadData(Api.GetProGoodsList, this)
        proGoodsData._setOnLoadingListener(object : SimpleRequestListener<GoodsListEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<GoodsListEntity>) {
                when {
                    // A null or empty list hides the whole goods section, but the adapter below is
                    // still given that list.
                    result.data.list.isNullOrEmpty() -> view!!.findViewById<LinearLayout>(R.id.layout_goods).visibility = View.GONE
                    else -> view!!.findViewById<LinearLayout>(R.id.layout_goods).visibility = View.VISIBLE
                }
                goodsAdapter._setItemToUpdate(result.data.list)
            }
        })
        brandData = LoadData(Api.GetBrands, this)
        // The helper receives both the scroll view and brandData itself, and each override calls
        // super first so the helper's own start and complete handling still runs.
        brandData._setOnLoadingListener(object : SwipeRefreshHelper<BrandsEntity>(view!!.findViewById<NestedScrollView>(R.id.scrollView), brandData) {
            override fun onLoadStart(api: Api, request: HttpRequest) {
                super.onLoadStart(api, request)
                // Runs on every brand load start, including the first one triggered at the end of
                // this method, so goods and banners reload with the brands.
                proGoodsData._refreshData()
                bannerData._refreshData()
            }


            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<BrandsEntity>) {
                super.onLoadComplete(api, request, result)
                brandAdapter._setItemToUpdate(result.data.list)
            }
        })
        // Only the brand loader is started directly; the other two start through its onLoadStart.
        brandData._refreshData()
    }

    private fun initView() {
        view!!.findViewById<_TextView>(R.id.tv_search).setOnClickListener {
            startActivity<SearchGoodsActivity>()
        }
        view!!.findViewById<ImageView>(R.id.iv_message).setOnClickListener {
            startActivity<AboutUsActivity>()
        }
        view!!.findViewById<ImageView>(R.id.iv_go).setOnClickListener {
            startActivity<FilterActivity>()
        }
        // The adapter starts with no items until proGoodsData completes.
        goodsAdapter = object : _BaseRecyclerAdapter<GoodsListEntity.Goods>(R.layout.item_home_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsListEntity.Goods) {
                holder.getView<ImageView>(R.id.iv_goods).let { Glide.with(it).load(s.thumbs.toUrl()).into(it) }
                // The sale price is always formatted to two decimals and prefixed with the yuan
                // sign.
                holder.getView<TextView>(R.id.tv_price).text = "¥" + _Doubles.format(s.salePrice, 2, true)
                // blank -> empty, literal "null" -> 0.00, non-zero -> two decimals, otherwise unchanged
                val price = s.price
                // Worked cases: null or blank gives just "¥"; "0" parses to 0.0, falls to the else
                // branch and shows "¥0" unchanged.
                holder.getView<TextView>(R.id.tv_market).text = "¥" + when {
                    price.isNullOrBlank() -> ""
                    price == "null" -> "0.00"
                    _Doubles.toDouble(price) != 0.0 -> _Doubles.format(_Doubles.toDouble(price), 2, true)
                    else -> price
                }
                // This is an assignment, so the paint's flags become strike-through alone rather
                // than having it added to the existing flags.
                holder.getView<TextView>(R.id.tv_market).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                holder.rootView.setOnClickListener {
                    startActivity<GoodsDetailActivity>(Constant.EXTRA_ID to s.id)
                }
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter = goodsAdapter
        view!!.findViewById<TextView>(R.id.tv_more).setOnClickListener {
            startActivity<LogoActivity>()
        }
        brandAdapter = object : _BaseAdapter<BrandsEntity.X>(R.layout.item_home_logo) {
            override fun bindViewHolder(holder: ViewHolder, position: Int, s: BrandsEntity.X) {
                holder.getView<ImageView>(R.id.iv_image).let { Glide.with(it).load(s.path.toUrl()).into(it) }
                holder.rootView.setOnClickListener {
                    // EXTRA_ID carries the literal key name "brandId", while the brand's id itself
                    // goes in EXTRA_DATA and its name becomes the title.
                    startActivity<SearchGoodsActivity>(Constant.EXTRA_ID to "brandId", Intent.EXTRA_TITLE to s.name, Constant.EXTRA_DATA to s.id)
                }
            }
        }
        // The view with id recyclerViewLogo is a _GridView, so it takes the list-style
        // _BaseAdapter rather than a recycler adapter.
        view!!.findViewById<_GridView>(R.id.recyclerViewLogo).adapter = brandAdapter
    }


}
