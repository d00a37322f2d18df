/*
 * Shows one product's detail screen. It reads the product id from the launching intent and
 * requests the product's details. When they arrive it fills an image pager, a formatted price,
 * text fields and an HTML page of detail images. Two more requests belong to the same activity:
 * one adds the item to the cart, and one checks whether to show a level dialog to users of type
 * "5". The add and buy buttons open one shared dialog that is built on first use, and the index
 * field they set tells its callback which action to take.
 */
package com.selsaza.xlgo.ui.goods

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v4.view.ViewPager
import com.bumptech.glide.Glide
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.interfaces.ICallBack
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.SimpleLoadingHelper
import com.selsaza.core.utils._Doubles
import com.selsaza.core.widget.view._TextView
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.goods.AddShopCarEntity
import com.selsaza.xlgo.entity.goods.GoodsDetailEntity
import com.selsaza.xlgo.entity.home.VipCheckEntity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.ui.user.ServiceActivity
import com.selsaza.xlgo.utils.refreshDataForMap
import com.selsaza.xlgo.utils.toUrl
import com.selsaza.xlgo.widget.AttrDialog
import com.selsaza.xlgo.widget.LevelDialog
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

class GoodsDetailActivity : BaseActivity() {

    /**
     * Stays null until the detail request completes and initView stores the result.
     */
    internal var data: GoodsDetailEntity? = null
    /**
     * 0 means add to cart and 1 means buy now; a button click writes it just before the dialog
     * shows, and the dialog callback reads it.
     */
    internal var index: Int = 0
    internal lateinit var goodsId: String
    /**
     * Assigned in initRequest, which runs before any button that can open the dialog is wired, so
     * the callback never sees it uninitialized.
     */
    internal lateinit var addData: LoadData<AddShopCarEntity>

    private lateinit var checkVipData: LoadData<VipCheckEntity>

    /**
     * Built only once, on the first show, so it receives whatever data held at that moment; later
     * changes to data do not reach it.
     */
    private val attrDialog by lazy {
        AttrDialog(this, data).apply {
            _setOnCallBackListener(object : ICallBack {
                override fun callBack(count: Int, o: Any) {
                    if (index == 0) {
                        addData.refreshDataForMap("goodsId" to goodsId, "amount" to count)
                    } else {
                        // The buy path passes a one-element JSON array, shaped like
                        // [{"amount":2,"goodsId":"..."}], to ConfirmOrderActivity as a string
                        // extra.
                        val arr = JSONArray()
                        val json = JSONObject()
                        json.put("amount", count)
                        json.put("goodsId", goodsId)
                        arr.put(json)
                        startActivity<ConfirmOrderActivity>(Constant.EXTRA_DATA to arr.toString())

                    }

                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The light status bar flag needs API 23; content is laid out under a transparent status
        // bar with dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }
        // The !! makes the activity fail with a NullPointerException if it was started without the
        // id extra.
        goodsId = intent?.getStringExtra(Constant.EXTRA_ID)!!
        // The layout must be set before initRequest, because the loading helper looks up
        // layout_context.
        setContentView(R.layout.activity_goods_detail)
        initRequest()
    }

    private fun initRequest() {
        val loadData = LoadData<GoodsDetailEntity>(Api.GetGoodsDetail, this)
        // The helper is attached to layout_context for the detail request; on success it hands the
        // entity to initView.
        loadData._setOnLoadingListener(object : SimpleLoadingHelper<Api, GoodsDetailEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<GoodsDetailEntity>) {
                initView(result.data)
            }
        })
        loadData.refreshDataForMap("id" to goodsId)
        addData = LoadData(Api.AddShopcart, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<AddShopCarEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AddShopCarEntity>) {
                    showToast(result.message)
                }
            })
        }
        checkVipData = LoadData(Api.CheckVipShow, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<VipCheckEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VipCheckEntity>) {
                    if ("0" == result.data.isShow) {
                        LevelDialog(this@GoodsDetailActivity).show()
                    }
                }
            })
        }
        // CheckVipShow is sent only for a logged-in user whose userType is "5", and the
        // LevelDialog opens only when the reply's isShow is "0".
        UserInfoManger.user?.let {
            if ("5" == it.userType) {
                checkVipData.refreshDataForMap()
            }
        }
    }

    internal fun initView(data: GoodsDetailEntity) {
        this.data = data
        findViewById<TextView>(R.id.tv_service).setOnClickListener {
            startActivity<ServiceActivity>(Constant.EXTRA_ID to goodsId)
        }
        val pager = findViewById<ViewPager>(R.id.viewPager)

        // images is split on "|", so "a.jpg|b.jpg" gives two pages, and each piece goes through
        // toUrl before Glide loads it.
        pager.adapter = object : _BasePagerAdapter<String>(R.layout.page_image, data.images?.split("|")) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: String?) {
                (holder.getView<ImageView>(R.id.iv_image)).let {
                    Glide.with(it).load(s.toUrl()).into(it)
                }
            }

        }

        // The counter starts at "1/n"; onPageSelected adds one to the zero-based position, so
        // position 1 of 3 shows "2/3".
        findViewById<_TextView>(R.id.tv_page).text = "1/${pager.adapter!!.count}"
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                findViewById<_TextView>(R.id.tv_page).text = "${(position + 1)}/${pager.adapter!!.count}"
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // When isDiscount is 1 the promotion price is shown, otherwise the regular price; both
        // branches turn the same cases into text the same way.
        if (data.isDiscount == 1) {
            val price = data.promotionPrice
            // blank -> "", literal "null" -> "0.00", zero kept as is, otherwise two decimals
            val s = when {
                price.isNullOrBlank() -> ""
                price == "null" -> "0.00"
                // A value that parses to zero, such as "0", is shown unchanged rather than
                // formatted.
                _Doubles.toDouble(price) == 0.0 -> price
                else -> _Doubles.format(_Doubles.toDouble(price), 2, true)
            }
            findViewById<TextView>(R.id.tv_price).text = "¥${s}元/${data.unit}"
        } else {
            val price = data.price
            val s = when {
                price.isNullOrBlank() -> ""
                price == "null" -> "0.00"
                _Doubles.toDouble(price) == 0.0 -> price
                else -> _Doubles.format(_Doubles.toDouble(price), 2, true)
            }
            findViewById<TextView>(R.id.tv_price).text = "¥${s}元/${data.unit}"
        }
        findViewById<TextView>(R.id.tv_goodsTitle).text = data.name
        findViewById<TextView>(R.id.tv_logo).text = "品牌:${data.brand}"
        findViewById<TextView>(R.id.tv_code).text = "产品编号:${data.code}"
        findViewById<TextView>(R.id.tv_unit).text = "产品单位:${data.unit}"
        // Builds a minimal HTML page with one full-width img per detail image; each URL is
        // HTML-encoded so quotes cannot break the src attribute. The !! throws if detailImages is
        // null.
        val sb = StringBuffer()
        sb.append("<html>")
        sb.append("<body>")
        data.detailImages!!.split("|").map {
            "<img width='100%' src='${TextUtils.htmlEncode("${it.toUrl()}")}' />"
        }.forEach {
            sb.append(it)
        }
        sb.append("</body>")
        sb.append("</html>")

        findViewById<WebView>(R.id.webView).settings.let {
            it.javaScriptEnabled = true
            it.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN/*单列显示，适应屏幕*/
            it.useWideViewPort = true//图片适应屏幕
            it.loadWithOverviewMode = true//图片适应屏幕
        }
        // No base URL is given, so the images come from the URLs that toUrl produced.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL("", sb.toString(), "text/html", "utf-8", null)
        findViewById<TextView>(R.id.tv_car).setOnClickListener {
            startActivity<ShopCarActivity>()

        }
        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            // index is set before show so the shared dialog's callback sends an add-to-cart
            // request with the chosen amount.
            index = 0
            attrDialog.show()
        }
        findViewById<TextView>(R.id.tv_buy).setOnClickListener {
            // Setting index to 1 sends the dialog's callback to order confirmation instead of the
            // cart.
            index = 1
            attrDialog.show()
        }
    }
}
