/*
 * Configures an Anko alert asking the user to confirm a phone call; cancel is bound to
 * StoreOrderDetailNoOp, while OK passes this object to CallPositiveClick, which reads its
 * activity.
 */
package com.cq.xlgj.ui.stote

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

class CallConfirmDialog(activity: StoreOrderDetailActivity) : Function1<AlertBuilder<out DialogInterface>, Unit> {
    val activity = activity
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.apply {
            message = "确认要拨打电话么?"
            negativeButton(android.R.string.cancel, StoreOrderDetailNoOp)
            positiveButton(android.R.string.ok, CallPositiveClick(this@CallConfirmDialog))
        }
    }
}
