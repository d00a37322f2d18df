/*
 * Shows a list of brands fetched from the GetBrands API, where each row loads the brand image and
 * tapping it opens SearchGoodsActivity for that brand. onCreate calls initView before initRequest
 * because the completion callback writes into brandAdapter, a lateinit field that must already
 * hold the adapter.
 */
package com.selsaza.xlgo.ui.goods

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.SimpleLoadingHelper
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.goods.BrandsEntity
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.utils.toUrl
import kotlinx.android.synthetic.main.activity_logo.*
import org.jetbrains.anko.startActivity

class LogoActivity : BaseActivity() {
    private lateinit var brandAdapter: _BaseRecyclerAdapter<BrandsEntity.X>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logo)
        initView()
        initRequest()
    }

    private fun initRequest() {
        val brandData = LoadData<BrandsEntity>(Api.GetBrands, this)
        // The helper is given both the list view and the same loader; only the completion hook is
        // overridden, and it passes the returned brand list to the adapter.
        brandData._setOnLoadingListener(object : SimpleLoadingHelper<Api, BrandsEntity>(recyclerViewLogo, brandData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<BrandsEntity>) {
                brandAdapter._setItemToUpdate(result.data.list)
            }
        })
        // Starts the load; nothing is requested until this call.
        brandData._refreshData()
    }

    private fun initView() {
        brandAdapter = object : _BaseRecyclerAdapter<BrandsEntity.X>(R.layout.item_home_logo) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: BrandsEntity.X) {
                holder.getView<ImageView>(R.id.iv_image).run {
                    // The brand's path goes through toUrl before Glide loads it into this row's
                    // ImageView.
                    Glide.with(this).load(s.path.toUrl()).into(this)
                }
                holder.rootView.setOnClickListener {
                    // Sends the literal string "brandId" under EXTRA_ID, the brand name as the
                    // title and the brand's id under EXTRA_DATA.
                    startActivity<SearchGoodsActivity>(Constant.EXTRA_ID to "brandId", Intent.EXTRA_TITLE to s.name, Constant.EXTRA_DATA to s.id)
                }
            }
        }
        recyclerViewLogo.setAdapter(brandAdapter)
    }
}
