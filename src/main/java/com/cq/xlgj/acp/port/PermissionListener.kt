/*
 * Gives every IPermissionListener callback an empty body, so subclasses override only the outcomes
 * they handle and the other callbacks do nothing.
 */
package com.cq.xlgj.acp.port

/**
 * 权限回调实现
 */
abstract class PermissionListener : IPermissionListener {
    override fun onGranted(isDefault: Boolean) {

    }

    override fun onDenied(permissions: Array<out String>) {

    }

    override fun onPositiveButtonForRationale(requestCode: Int) {

    }

    override fun onNegativeButtonForRationale(requestCode: Int) {

    }

    override fun onNegativeButtonForGranted(requestCode: Int) {

    }

    override fun onNeverAsk() {

    }
}
