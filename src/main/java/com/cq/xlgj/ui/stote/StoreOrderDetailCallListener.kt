/*
 * Shows a confirmation alert on click and, on OK, calls the mobile number stored in the order
 * entity, so the number is fixed by the orderData given at construction. Without CALL_PHONE the OK
 * action only requests it with code 10001, whose outcome goes to the activity's permission
 * callback, and no call is placed in that branch.
 */
package com.cq.xlgj.ui.stote

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.view.View
import com.cq.xlgj.entity.goods.OrderDetailEntity
import org.jetbrains.anko.alert

internal class StoreOrderDetailCallListener(
        private val activity: StoreOrderDetailActivity,
        private val orderData: OrderDetailEntity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // alert only builds the dialog, and the chained show call is what displays it.
        activity.alert {
            message = "确认要拨打电话么?"
            negativeButton(android.R.string.cancel) {}
            positiveButton(android.R.string.ok) {
                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:${orderData.markiMobile}"))
                //权限检查
                if (ActivityCompat.checkSelfPermission(activity,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            arrayOf(Manifest.permission.CALL_PHONE), 10001)

                } else {
                    activity.startActivity(intent)
                }
            }
        }.show()
    }
}
