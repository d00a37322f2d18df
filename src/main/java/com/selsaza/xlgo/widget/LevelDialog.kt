/*
 * Non-cancellable dialog about a membership level. With type 2 it shows a success image and its
 * button simply closes it. With any other type the button sends the UpdateVipShow request. When
 * that request completes, the dialog closes and UserInfoManger.exit is called with the activity.
 */
package com.selsaza.xlgo.widget

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.selsaza.core.app._BaseDialog
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.xlgo.R
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.utils.refreshDataForMap

class LevelDialog(activity: Activity,val type:Int = 1) : _BaseDialog(activity) {

    init {
        setContentView(R.layout.dialog_level)

        // Back press and outside touches are blocked, so only the confirm button ends the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        if (type==2){
            findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.level_success)
            findViewById<TextView>(R.id.tv_confirm).text = "确定"
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener { dismiss() }
        }else{
            findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_dialog_level)
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                // updateVipData is only assigned in the later init block, but that block still
                // runs in the constructor, so it is set before any click.
                updateVipData.refreshDataForMap<Void>()
            }
        }
    }

    private lateinit var updateVipData: LoadData<Void>

    /**
     * Init blocks and property initializers run in source order, so this runs right after the view
     * setup above.
     */
    init {
        updateVipData = LoadData(Api.UpdateVipShow, activity)
        updateVipData._setOnLoadingListener(object : SimpleRequestListener<Void>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                dismiss()
                UserInfoManger.exit(activity)
            }

        })
    }
}
