package com.cq.xlgj.ui.stote

import android.content.DialogInterface

// Dialog button action that does nothing
internal object StoreOrderDetailNoOp : (DialogInterface) -> Unit {

    /**
     * Used where a dialog button must have an action but should only dismiss.
     */
    override fun invoke(dialog: DialogInterface) {
    }
}
