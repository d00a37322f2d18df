/*
 * A non-cancelable dialog with two modes. In type 2 it shows a success image and its button just
 * closes it. For any other type, the button sends the Api.UpdateVipShow request, and on completion
 * the dialog closes and UserInfoManger.exit is called for the activity.
 */
package com.cq.xlgj.widget

import android.app.Activity
import com.cq.xlgj.R
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.refreshDataForMap
import com.selsaza.core.app._BaseDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.dialog_level.*

class LevelDialog(activity: Activity, val type: Int = 1) : _BaseDialog(activity) {

    // Assigned below the click listener that uses it. The lambda reads it only at click time,
    // after init has set it.
    private lateinit var updateVipData: LoadData<Void>

    init {
        setContentView(R.layout.dialog_level)
        // Back presses and outside touches cannot close it, so only the button or the completed
        // request dismisses it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        if (type == 2) {
            iv_image.setImageResource(R.drawable.level_success)
            tv_confirm.text = "确定"
            tv_confirm.setOnClickListener { dismiss() }
        } else {
            iv_image.setImageResource(R.drawable.ic_dialog_level)
            tv_confirm.setOnClickListener {
                refreshDataForMap(updateVipData)
            }
        }
        updateVipData = LoadData(Api.UpdateVipShow, activity)
        updateVipData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                dismiss()
                UserInfoManger.exit(activity)
            }
        })
    }
}
