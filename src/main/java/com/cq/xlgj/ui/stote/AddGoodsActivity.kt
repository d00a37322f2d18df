/*
 * Lets the user add goods or gifts to an existing order by searching goods with the typed text,
 * setting amounts in the search list, and gathering them into a separate chosen list. initView
 * creates the two adapters, initRequest sets up the search request and the two submit requests,
 * and initListener hooks up the search box, the list toggle and the submit button. Both lists hold
 * the same Goods objects, whose amount field the row listeners edit in place; each edit then calls
 * refreshBottomButton. On submit, rows from both lists with an amount above 0 are sent with
 * orderId through AESUtil.encryptHex, and a successful submit closes the screen.
 */
package com.cq.xlgj.ui.stote

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.goods.GoodsListEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.AESUtil
import com.cq.xlgj.utils.MLog
import com.cq.xlgj.utils.refreshDataForMap
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class AddGoodsActivity : BaseActivity() {
    /**
     * Read once from the "orderId" intent extra; the search request and both submit requests send
     * it.
     */
    private lateinit var orderId: String
    /**
     * Goods carried into the chosen list across searches: the search action merges into it, and
     * the first page of each search result hands it to chosenAdapter.
     */
    private var list = ArrayList<GoodsListEntity.Goods>()
    private lateinit var searchAdapter: _BaseRecyclerAdapter<GoodsListEntity.Goods>
    private lateinit var chosenAdapter: _BaseRecyclerAdapter<GoodsListEntity.Goods>
    /**
     * goodsData pages search results into recyclerView, while submitData and giftData each send a
     * single submit.
     */
    private lateinit var goodsData: LoadData<GoodsListEntity>
    private lateinit var submitData: LoadData<Void>
    private lateinit var giftData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_good)
        orderId = intent.getStringExtra("orderId")
        // initView must assign the lateinit adapters before any listener or load callback reads
        // them.
        initView()
        initRequest()
        initListener()
    }

    private fun initListener() {
        findViewById<EditText>(R.id.et_search).isFocusable = true
        findViewById<EditText>(R.id.et_search).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_search).requestFocus()

        // Showing the keyboard right away after requestFocus is often ignored, so it is shown
        // after a 300 ms delay; the executor is shut down at once, so its thread ends after the
        // task.
        val executor = Executors.newSingleThreadScheduledExecutor()
        executor.schedule(object : Runnable {
            override fun run() {
                //显示软键盘
                val inputManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(findViewById<EditText>(R.id.et_search), 0)
            }
        }, 300, TimeUnit.MILLISECONDS)
        executor.shutdown()
        findViewById<ImageView>(R.id.tv_titleBar_back).setOnClickListener {
            finish()
        }
        // Rows from both lists with an amount above 0 become {amount, goodsId} entries; for
        // example, amounts 2 and 0 give one entry.
        findViewById<TextView>(R.id.tv_button).setOnClickListener {
            val array = JSONArray()
            for (goods in searchAdapter.listData) {
                if (goods.amount > 0) {
                    val item = JSONObject()
                    item.put("amount", goods.amount)
                    MLog.e(goods.amount.toString())

                    item.put("goodsId", goods.id)
                    MLog.e(goods.id)
                    array.put(item)
                }
            }
            for (goods in chosenAdapter.listData) {
                if (goods.amount > 0) {
                    val item = JSONObject()
                    item.put("amount", goods.amount)
                    MLog.e(goods.amount.toString())

                    item.put("goodsId", goods.id)
                    MLog.e(goods.id)
                    array.put(item)
                }
            }
            // The "type" extra defaults to 1 (add goods); any other value adds gifts through
            // giftData.
            if (intent.getIntExtra("type", 1) == 1) {//加商品

                refreshDataForMap(
                    submitData
                    , "goodsString" to AESUtil.encryptHex(array.toString())
                    , "orderId" to orderId
                )
            } else {//加赠品
                refreshDataForMap(
                    giftData
                    , "goodsString" to AESUtil.encryptHex(array.toString())
                    , "orderId" to orderId
                )
            }


        }
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) && event != null) {
                val code: String = findViewById<EditText>(R.id.et_search).text.toString()

                // An empty box neither merges nor searches.
                if (code.isNotEmpty()) {
                    // This local list shadows the field and collects only goods not already in
                    // this.list. For example, chosen A=2 with search A=3 and B=1 makes chosen A=5
                    // and adds B, giving [A=5, B=1].
                    val list = java.util.ArrayList<GoodsListEntity.Goods>()

                    for (goods in searchAdapter.listData) {


                        if (goods.amount > 0) {//避免双key
                            var exists = false
                            for (chosen in this.list) {

                                if (chosen.id.equals(goods.id)) {//存在加数量
                                    chosen.amount = chosen.amount + goods.amount
                                    exists = true
                                    break
                                }
                            }

                            if (!exists) {
                                list.add(goods)
                            }

                        }
                    }
                    // New goods are appended after the loop so that this.list is not changed while
                    // it is being iterated, which would throw ConcurrentModificationException.
                    this.list.addAll(list)
                    //新的选择商品 加入旧的
                    refreshDataForMap(
                        goodsData,
                        "goodsParam" to code,
                        "shopId" to UserInfoManger.user!!.storeId,
                        "orderId" to orderId
                    )
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }

        // Shows or hides the chosen list in recyclerView1 and swaps the arrow icon to match.
        findViewById<LinearLayout>(R.id.choose_layout).setOnClickListener {
            if (findViewById<RecyclerView>(R.id.recyclerView1).visibility == View.VISIBLE) {
                findViewById<RecyclerView>(R.id.recyclerView1).visibility = View.GONE
                findViewById<ImageView>(R.id.img_fangx).setImageResource(R.mipmap.ic_up)
            } else {
                findViewById<RecyclerView>(R.id.recyclerView1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_fangx).setImageResource(R.mipmap.ic_down)
            }
        }
    }

    /**
     * Called by every row listener after an amount change, but it reads only searchAdapter rows.
     * num counts rows with an amount above 0 and count sums all amounts: amounts 2, 0, 3 give num
     * 2 and count 5, and the bar is shown; a count of 0 hides the bar.
     */
    fun refreshBottomButton() {
        var num = 0
        var count = 0
        for (item in searchAdapter.listData) {
            if (item.amount > 0)
                num++
            count += item.amount
        }
        if (count > 0) {
            findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_button).text = "确认新增" + num + "种，" + count + "件"
        } else {
            findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.GONE
        }
    }

    private fun initRequest() {
        // SimpleRefreshListener receives both recyclerView and goodsData, and it drives paging of
        // the search results.
        goodsData = LoadData(Api.GetGLForAdmin, this)
        goodsData._setOnLoadingListener(object :
            SimpleRefreshListener<Api, GoodsListEntity>(findViewById(R.id.recyclerView), goodsData) {
            override fun onLoadComplete(
                api: Api?,
                request: HttpRequest,
                data: IHttpResult<GoodsListEntity>
            ) {
                super.onLoadComplete(api, request, data)
                // Only the first page of a search refreshes the chosen list, so later pages of the
                // same search leave chosenAdapter untouched.
                if (request.currentPage == 1) {
                    chosenAdapter._setItemToUpdate(list)
                }
            }
        })

        submitData = LoadData(Api.UpdateOrderGoods, this)
        // On success a toast is shown and the screen closes; giftData below does the same for
        // gifts.
        submitData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast("添加商品成功")
                finish()
            }
        })
        giftData = LoadData(Api.AddGift, this)
        giftData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast("添加赠品成功")
                finish()
            }
        })
    }

    private fun initView() {
        // Both adapters use item_search_good, so both bind the same view ids.
        searchAdapter = SearchGoodsAdapter(this, R.layout.item_search_good)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = (searchAdapter)

        chosenAdapter = ChosenGoodsAdapter(this, R.layout.item_search_good)
        findViewById<RecyclerView>(R.id.recyclerView1).adapter = (chosenAdapter)
    }
}
