/*
 * Shows either a plain web page or a server-built sales report in a WebView. The index extra picks
 * the mode and the data extra supplies the url. For a report type, initView sets the title and
 * runs a background POST to the query path. The returned HTML is then loaded into the WebView,
 * with the server host as its base url. Both lateinit fields must be assigned before initView
 * runs, or reading them throws.
 */
package com.cq.xlgj.ui.common

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.selsaza.core.helper._Subscribes
import com.selsaza.core.network.Request
import com.selsaza.core.network.Response
import com.selsaza.core.network._HttpException
import com.selsaza.core.utils._Requests
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.utils.AESUtil
import kotlinx.android.synthetic.main.activity_web.*

import java.io.IOException
import java.util.LinkedHashMap

class WebActivity : BaseActivity() {


    private lateinit var urlType:kotlin.String
    private lateinit var urlData:kotlin.String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // Both extras are asserted non-null, so launching without either one throws here, even for
        // report types that never use urlData.
        urlType  = intent?.getStringExtra(Constant.EXTRA_INDEX)!!
        urlData  = intent?.getStringExtra(Constant.EXTRA_DATA)!!
        initView()
    }
    private fun initView() {
        webView.webViewClient = object : WebViewClient(){
            // Keeps every link inside this WebView by loading it here. Returning true tells the
            // WebView the navigation was already handled.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }
        }

        webView.webChromeClient = WebChromeClient()

        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.allowContentAccess = true
        settings.setAppCacheEnabled(false)

        settings.builtInZoomControls = false


        // Report tables are fetched from the server by this suffix
        var suffix :String? = null
        // WEB_URL loads the data extra directly and leaves suffix null, so no request is sent. Any
        // unmatched type also leaves suffix null, and the page stays blank.
        when (urlType) {
            WEB_URL -> {
                webView.loadUrl(urlData)
            }
            TABLE_officeSlist -> {
                tv_titleBar_title.setText("分店销售报表")
                suffix = "officeSlist"
            }
            TABLE_categorySlist -> {
                tv_titleBar_title.setText("大类销售报表")
                suffix = "categorySlist"
            }
            TABLE_brandSlist -> {
                tv_titleBar_title.setText("类别销售报表")
                suffix = "brandSlist"
            }
            TABLE_goodsSlist -> {
                tv_titleBar_title.setText("商品销售报表")
                suffix = "goodsSlist"
            }

        }
        if(suffix != null){
            // A val copy is captured by the background subscriber.
            val finalSuffix = suffix!!
            _Subscribes.subscribe(object:_Subscribes.Subscriber<Response>(){
                @Throws(_HttpException::class, IOException::class)
                override fun doInBackground(): Response {
                    val params = LinkedHashMap<String,String>()
                    // The signature is the encrypted form of the same suffix used in the path. For
                    // example, goodsSlist posts to BASE_HOST/app/query/goodsSlist with
                    // AESUtil.encryptHex("goodsSlist") as the signature.
                    val signature = AESUtil.encryptHex(finalSuffix)
                    params.put("signature",signature)
                    return _Requests.request(Request.create().setBody(params).setMethod("POST").setUrl(Constant.BASE_HOST + "/app/query/${finalSuffix}").build())
                }

                override fun onComplete(t: Response) {
                    // A non-success response is shown as a toast. The body is rendered as HTML
                    // against BASE_HOST, so relative links resolve on the server.
                    if(t.isSuccess){
                      webView.loadDataWithBaseURL(Constant.BASE_HOST,t.body,"text/html","UTF-8",null)
                    } else {
                        showToast("加载失败(${t.code})")
                    }
                }

                // Failures thrown by doInBackground arrive here and are shown as a toast.
                override fun onError(t: Throwable) {
                    showToast(t.message)
                }

            },this)
        }
    }

    /**
     * Values callers pass in the index extra; each table value also serves as its server path
     * suffix.
     */
    companion object {
        val WEB_URL = "WEB_URL"

        val TABLE_officeSlist = "officeSlist"
        val TABLE_categorySlist = "categorySlist"
        val TABLE_brandSlist = "brandSlist"
        val TABLE_goodsSlist = "goodsSlist"
    }
}
