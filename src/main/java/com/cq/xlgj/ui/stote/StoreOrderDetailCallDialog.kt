/*
 * Configures an Anko alert that asks for confirmation and, on OK, calls the number shown in the
 * activity's consignee phone view. As a function over AlertBuilder it only fills in the builder,
 * and creating and showing the dialog is left to whoever invokes it.
 */
package com.cq.xlgj.ui.stote

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.widget.TextView
import com.cq.xlgj.R
import org.jetbrains.anko.AlertBuilder

internal class StoreOrderDetailCallDialog(
        private val activity: StoreOrderDetailActivity
) : (AlertBuilder<DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.message = "确认要拨打电话么?"
        builder.negativeButton(android.R.string.cancel) {}
        builder.positiveButton(android.R.string.ok) {
            // The number is read when OK is pressed, so later edits to the view count, and trim
            // turns text " 555 " into tel:555.
            val uri = Uri.parse("tel:" + activity.findViewById<TextView>(R.id.tv_consignee_phone).text.toString().trim())
            val intent = Intent(Intent.ACTION_CALL, uri)
            //权限检查
            if (ActivityCompat.checkSelfPermission(activity,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Without CALL_PHONE this branch only asks for it, and no call is started here.
                ActivityCompat.requestPermissions(activity,
                        arrayOf(Manifest.permission.CALL_PHONE), 10001)

            } else {
                activity.startActivity(intent)
            }
        }
    }
}
