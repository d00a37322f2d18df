/*
 * Handles OK in the call confirmation: it reads the customer phone text from the order detail
 * screen, builds a tel: URI from it and starts a direct call if CALL_PHONE is granted.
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

class CallPositiveClick(confirmDialog: CallConfirmDialog) : Function1<DialogInterface, Unit> {
    private val activity = confirmDialog.activity
    override fun invoke(dialog: DialogInterface) {
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:${activity.findViewById<TextView>(R.id.tv_customer_phone).text.toString().trim()}"))
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) { //申请权限
            // Without the permission only the runtime request is made, under request code 10001,
            // and this click does not start the call afterwards.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE), 10001)
        } else {
            activity.startActivity(intent)
        }
    }
}
