/*
 * Shows a list of brands loaded from the server and, when a brand is tapped, opens a goods search
 * for that brand. onCreate builds the adapter before starting the request, because the completion
 * callback writes the loaded list straight into that adapter. The loading helper is tied to both
 * the recycler view and the LoadData object, and on completion it passes result.data.list to the
 * adapter. Each row loads its logo through Glide and, on click, sends the brand's name and id to
 * SearchGoodsActivity.
 */
package com.cq.xlgj.ui.goods

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.goods.BrandsEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.SimpleLoadingHelper
import com.selsaza.core.widget.view._RecyclerView
import org.jetbrains.anko.startActivity

class LogoActivity : com.cq.xlgj.base.BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logo)

        // Must run before initRequest: __onComplete reads brandAdapter, a lateinit field, and
        // would throw if the response arrived while it was still unset.
        initView()
        initRequest()
    }

    private fun initRequest() {
        val loadData = LoadData<BrandsEntity>(Api.GetBrands, this)

        val simpleLoadingHelper = object : SimpleLoadingHelper<Api, BrandsEntity>(
            findViewById<_RecyclerView>(R.id.recyclerViewLogo),
            loadData
        ) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<BrandsEntity>) {
                brandAdapter._setItemToUpdate(result.data.list)
            }
        }

        // The helper is registered before _refreshData so that the first response already reaches
        // it.
        loadData._setOnLoadingListener(simpleLoadingHelper)
        loadData._refreshData()
    }

    private lateinit var brandAdapter: _BaseRecyclerAdapter<BrandsEntity.X>

    private fun initView() {
        brandAdapter = object : _BaseRecyclerAdapter<BrandsEntity.X>(R.layout.item_home_logo) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: BrandsEntity.X) {
                val imageView: ImageView = holder.getView(R.id.iv_image)
                // path goes through toUrl before loading, so the item carries a value that is
                // turned into a loadable address here rather than a ready URL.
                Glide.with(imageView).load(s.path.toUrl()).into(imageView)

                holder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // EXTRA_ID carries the fixed string "brandId" next to the brand id in
                        // EXTRA_DATA, and the brand name goes in as the screen title.
                        startActivity<SearchGoodsActivity>(
                            Constant.EXTRA_ID to "brandId",
                            Intent.EXTRA_TITLE to s.name,
                            Constant.EXTRA_DATA to s.id
                        )
                    }
                })
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerViewLogo).setAdapter(brandAdapter)
    }
}
