package com.cq.xlgj.ui.goods

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.goods.AddShopCarEntity
import com.cq.xlgj.entity.goods.GoodsDetailEntity
import com.cq.xlgj.entity.home.VipCheckEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.ui.user.ServiceActivity
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.cq.xlgj.widget.AttrDialog
import com.cq.xlgj.widget.LevelDialog
import com.selsaza.core.interfaces.ICallBack
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.SimpleLoadingHelper
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.utils._Doubles
import com.selsaza.core.widget.view._TextView
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Product detail screen: loads one product by its id, fills the image pager, price, labels and an
 * HTML gallery of detail images, and routes both the add-to-cart and buy-now buttons through one
 * shared quantity dialog.
 */
class GoodsDetailActivity : BaseActivity() {

    /**
     * Read once in onCreate before any request is built; every request and the dialog callback use
     * it.
     */
    private lateinit var goodsId: String

    private lateinit var addData: LoadData<AddShopCarEntity>

    private lateinit var checkVipData : LoadData<VipCheckEntity>

    /**
     * Stays null until the detail request completes; initView sets it before the buttons that open
     * the dialog get their listeners.
     */
    private var data: GoodsDetailEntity? = null

    /**
     * Tells the shared dialog callback which button opened it: 0 sends an add-to-cart request, any
     * other value opens order confirmation. Each button sets it just before showing the dialog.
     */
    var index = 0

    /**
     * Built lazily on the first button press, so it is created with the loaded detail rather than
     * the initial null. It is built once and reused for both buttons, and the callback branches on
     * index at the moment it fires.
     */
    private val attrDialog by lazy {
        val dialog = AttrDialog(this, data)
        dialog._setOnCallBackListener(object : ICallBack {
            override fun callBack(t: Int, ts: Any?) {
                if (index == 0) {
                    refreshDataForMap(addData, "goodsId" to goodsId, "amount" to t)
                } else {
                    // The order screen takes a JSON array string of items; a quantity of 3 becomes
                    // a single element holding amount 3 and this goods id.
                    val jsonArray = JSONArray()
                    val json = JSONObject()
                    json.put("amount", t)
                    json.put("goodsId", goodsId)
                    jsonArray.put(json)
                    startActivity<ConfirmOrderActivity>(Constant.EXTRA_DATA to jsonArray.toString())
                }

            }
        })
        dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lays content under the status bar and switches to dark status icons; below API 23 the
        // window keeps its default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }
        // The screen must be started with an id extra; if it is missing, the non-null assertion
        // throws here, before any layout is set.
        goodsId = intent?.getStringExtra(Constant.EXTRA_ID)!!
        setContentView(R.layout.activity_goods_detail)
        initRequest()
        // Only the presence of the extra is checked, not its value; when present, the bottom
        // buttons are hidden.
        if(intent.hasExtra("bottom")) {
            val buttonLayout = findViewById<LinearLayout>(R.id.button_layout)
            buttonLayout.visibility = View.GONE
        }
    }

    private fun initRequest() {
        // This local holder shadows the field of the same name; the field is filled only later, by
        // initView.
        val data = LoadData<GoodsDetailEntity>(Api.GetGoodsDetail, this)
        // The loading helper is attached to the content layout, and on success passes the parsed
        // entity to initView.
        data._setOnLoadingListener(object : SimpleLoadingHelper<Api, GoodsDetailEntity>(findViewById<LinearLayout>(R.id.layout_context), data) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<GoodsDetailEntity>) {
                initView(result.data)
            }
        })
        refreshDataForMap(data, "id" to goodsId)

        // Kept as a field because the dialog callback reuses it for every add-to-cart request.
        addData = LoadData<AddShopCarEntity>(Api.AddShopcart, this)
        addData._setOnLoadingListener(object : SimpleRequestListener<AddShopCarEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AddShopCarEntity>) {
                // Whoever started this screen for a result gets RESULT_OK after any completed add,
                // followed by the server's message as a toast.
                setResult(Activity.RESULT_OK)
                showToast(result.message)
            }
        })

        checkVipData = LoadData<VipCheckEntity>(Api.CheckVipShow,this)
        checkVipData._setOnLoadingListener(object : SimpleRequestListener<VipCheckEntity>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VipCheckEntity>) {
                // The level dialog appears only when the server's flag is the string "0".
                if ("0" == result.data.isShow) {
                    LevelDialog(this@GoodsDetailActivity).show()
                }
            }

        })

        val user = UserInfoManger.user
        // The VIP check is requested only for users whose type is "5"; a null user skips it.
        if("5" == user?.userType) {
            refreshDataForMap(checkVipData)
        }

    }

    fun initView(data: GoodsDetailEntity) {

        this.data = data

        findViewById<TextView>(R.id.tv_service)
                .setOnClickListener {
                    startActivity<ServiceActivity>(Constant.EXTRA_ID to goodsId)
                }

        with(findViewById<ViewPager>(R.id.viewPager)) {
            // Images arrive as one "|"-separated string, so "a.jpg|b.jpg" gives two pages; each
            // string is turned into a URL before Glide loads it.
            adapter = object : _BasePagerAdapter<String>(R.layout.page_image, data.images?.split("|")) {
                override fun bindViewHolder(viewHolder: _ViewsHolder, position: Int, t: String?) {
                    viewHolder.getView<ImageView>(R.id.iv_image).scaleType = ImageView.ScaleType.CENTER_CROP
                    with(viewHolder.getView<ImageView>(R.id.iv_image)) {
                        Glide.with(this)
                                .load(t.toUrl())
                                .into(this)
                    }
                }
            }
            // The counter starts at the first page, for example "1/2" with two images.
            this@GoodsDetailActivity.findViewById<_TextView>(R.id.tv_page).text = "1/${adapter!!.count}"
            this@GoodsDetailActivity.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // The page index is zero-based, so selecting index 2 of 5 shows "3/5".
                override fun onPageSelected(position: Int) {
                    this@GoodsDetailActivity.findViewById<_TextView>(R.id.tv_page).text = "${position + 1}/${this@GoodsDetailActivity.findViewById<ViewPager>(R.id.viewPager).adapter!!.count}"
                }

            })
        }
        // A discount flag of 1 shows the promotion price; any other value shows the regular price.
        // Both go through formatPrice and are followed by the unit.
        if (data.isDiscount == 1) {
            findViewById<TextView>(R.id.tv_price).text = "\u00A5${formatPrice(data.promotionPrice)}\u5143/${data.unit}"
        } else {
            findViewById<TextView>(R.id.tv_price).text = "\u00A5${formatPrice(data.price)}\u5143/${data.unit}"
        }
        findViewById<TextView>(R.id.tv_goodsTitle).text = data.name
        findViewById<TextView>(R.id.tv_logo).text = "品牌:${data.brand}"
        findViewById<TextView>(R.id.tv_code).text = "产品编号:${data.code}"
        findViewById<TextView>(R.id.tv_unit).text = "产品单位:${data.unit}"
        // The detail images are wrapped in a minimal HTML page so the WebView can stack them at
        // full width.
        val html = StringBuffer()
        html.append("<html>")
        html.append("<body>")
        data.detailImages.split("|").forEach {
            // Each URL is HTML-encoded so that quotes or ampersands cannot break out of the src
            // attribute; "x|y" yields two img tags.
            html.append("<img width='100%' src='${TextUtils.htmlEncode(it.toUrl().toString())}' />")
        }
        html.append("</body>").append("</html>")
        // Settings are applied before the HTML is loaded below, so the single-column,
        // overview-width layout takes effect on that load.
        with(findViewById<WebView>(R.id.webView)) {
            with(settings) {
                javaScriptEnabled = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                useWideViewPort = true
                loadWithOverviewMode = true
            }
        }
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL("", html.toString(), "text/html", "utf-8", null)
        findViewById<TextView>(R.id.tv_car)
                .setOnClickListener {
                    startActivity<ShopCarActivity>()
                }
        findViewById<TextView>(R.id.tv_add)
                .setOnClickListener {
                    // Chosen before show so the dialog callback takes the add-to-cart branch.
                    index = 0
                    attrDialog.show()
                }
        findViewById<TextView>(R.id.tv_buy)
                .setOnClickListener {
                    // Any non-zero value sends the callback to order confirmation instead.
                    index = 1
                    attrDialog.show()
                }
    }

    // Blank -> "", literal "null" -> "0.00", zero keeps its text, otherwise two decimals
    private fun formatPrice(price: String?): String {
        if (price == null || price.isBlank()) {
            return ""
        }
        if (price == "null") {
            return "0.00"
        }
        // The zero check parses the text, so inputs such as "0.000" pass through unchanged, while
        // "12.5" goes through two-decimal formatting.
        return if (_Doubles.toDouble(price) == 0.0) {
            price
        } else {
            _Doubles.format(_Doubles.toDouble(price), 2, true)
        }
    }
}
