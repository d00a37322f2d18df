/*
 * Shows an about-us screen by fetching an AboutEntity through LoadData and, once it arrives,
 * switching a single ImageView between three images chosen by a RadioGroup. The loading helper is
 * bound to the content layout, and its completion callback hands the result to initData, which
 * wires the radio listener and selects the first option.
 */
package com.selsaza.xlgo.ui.user

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup

import com.bumptech.glide.Glide
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.SimpleLoadingHelper
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.home.AboutEntity
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.utils.toUrl

class AboutUsActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)

        init()
    }

    private fun init(){
        val loadData = LoadData(Api.GetAboutUs,this)
        loadData._setOnLoadingListener(object : SimpleLoadingHelper<Api, AboutEntity>(findViewById<LinearLayout>(R.id.layout_context),loadData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<AboutEntity>) {
                this@AboutUsActivity.initData(result.data)
            }
        })
        // The request starts only after the loading listener is attached, so the completion
        // callback is in place to reach initData.
        loadData._refreshData()
    }

    fun initData(data:AboutEntity){
        // The listener captures this fetched entity, so every later selection reads from it
        // without another request; ids other than the three radios are ignored.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { radioGroup, i ->
            when(i){
                R.id.radio_1->{
                    val imageView = findViewById<ImageView>(R.id.iv_image)
                    Glide.with(imageView).load(data.companyProfile.toUrl().toUrl()).into(imageView)
                }
                R.id.radio_2->{
                    val imageView = findViewById<ImageView>(R.id.iv_image)
                    Glide.with(imageView).load(data.joinUs.toUrl().toUrl()).into(imageView)
                }
                R.id.radio_3->{
                    val imageView = findViewById<ImageView>(R.id.iv_image)
                    Glide.with(imageView).load(data.contactUs.toUrl().toUrl()).into(imageView)
                }
            }
        }
        // This call must come after the listener is set, so the first image loads without a tap.
        findViewById<RadioGroup>(R.id.radioGroup).check(R.id.radio_1)
    }
}
