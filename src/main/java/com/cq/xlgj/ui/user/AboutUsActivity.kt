/*
 * Fetches the about-us record once and lets a three-button radio group pick which of its images
 * fills a shared ImageView. init attaches a loading helper tied to the layout_context view and
 * starts the request. When the request completes, initData receives the record. It installs the
 * checked-change listener and then selects the first button, so an image appears without user
 * input.
 */
package com.cq.xlgj.ui.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup

import com.bumptech.glide.Glide
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.home.AboutEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.SimpleLoadingHelper

class AboutUsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout inflated here must contain layout_context, radioGroup, radio_1 to radio_3 and
        // iv_image, since all are looked up by id below.
        setContentView(R.layout.activity_message)

        init()
    }

    private fun init() {
        LoadData<AboutEntity>(Api.GetAboutUs, this).apply {
            _setOnLoadingListener(object : SimpleLoadingHelper<Api, AboutEntity>(  findViewById<View>(R.id.layout_context), this ) {
                override fun __onComplete( request: HttpRequest?, result: IHttpResult<AboutEntity>) {
                    initData(result.data)

                }
            } )
            // Runs only after the loading listener is set, so the completed result reaches
            // initData.
            _refreshData()
        }
    }


    /**
     * The listener captures this record, so every later switch between buttons reloads from it
     * without a new request.
     */
    fun initData(data: AboutEntity) {

        findViewById<RadioGroup>(R.id.radioGroup).apply {
            setOnCheckedChangeListener(object:RadioGroup.OnCheckedChangeListener{
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    // The image view lives in the activity layout, not inside the radio group
                    when (checkedId){
                        R.id.radio_1->{
                            this@AboutUsActivity.findViewById<ImageView>(R.id.iv_image).apply {
                                    Glide.with(this).load(data.companyProfile.toUrl().toUrl()).into(this)
                            }
                        }
                        R.id.radio_2->{
                            this@AboutUsActivity.findViewById<ImageView>(R.id.iv_image).apply {
                                Glide.with(this).load(data.joinUs.toUrl().toUrl()).into(this)
                            }
                        }
                        R.id.radio_3->{
                            this@AboutUsActivity.findViewById<ImageView>(R.id.iv_image).apply {
                                Glide.with(this).load(data.contactUs.toUrl().toUrl()).into(this)
                            }
                        }
                    }

                }
            })
        }

        // Comes after the listener is set, so this check fires it and loads the company profile
        // image.
        findViewById<RadioGroup>(R.id.radioGroup).check(R.id.radio_1)

    }
}
