/*
 * Runs a runtime permission request for one fixed set of permissions and one request code, and
 * reports each outcome to an IPermissionListener. checkPermission is called first. It shows a
 * rationale dialog, shows a prompt that leads to the system request, or reports that the
 * permissions are already granted. The activity must then pass its permission result to
 * onRequestPermissionsResult, which checks the stored code and reports a grant or a refusal.
 */
package com.cq.xlgj.acp

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.support.v4.app.ActivityCompat
import com.cq.xlgj.acp.port.IPermissionListener

/**
 * 权限管理类，核心类
 */
class PermissionManager(private val permissions: Array<String>, private val curRequestCode: Int, private val permissionListener: IPermissionListener) {

    /**
     * 检查权限
     *
     * @param title        权限rationale对话框标题
     * @param message      权限rationale对话框信息
     * @param negativeText 权限rationale对话框负按钮（拒绝）文字
     * @param positiveText 权限rationale对话框正按钮（授权）文字
     */
    fun checkPermission(
            activity: Activity, title: String,
            message: String, negativeText: String,
            positiveText: String) {
        val context: Context = activity

        // Computed before branching, but only the non-rationale branch uses it.
        val hasPermissionGranted = PermissionUtils.hasSelfPermissions(context, *permissions)

        // The rationale case wins over everything else. Both buttons only report the choice to the
        // listener and request nothing here.
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, *permissions)) {
            AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(negativeText) { di, i ->
                        di.dismiss()
                        permissionListener.onNegativeButtonForRationale(curRequestCode)
                    }
                    .setPositiveButton(positiveText) { di, i ->
                        di.dismiss()
                        permissionListener.onPositiveButtonForRationale(curRequestCode)
                    }
                    .show()
        } else {
            // No rationale is needed and the permissions are missing. The positive button starts
            // the system request, whose answer comes back through onRequestPermissionsResult.
            if (!hasPermissionGranted) {
                AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(negativeText) { di, i ->
                            di.dismiss()
                            permissionListener.onNegativeButtonForGranted(curRequestCode)
                        }
                        .setPositiveButton(positiveText) { di, i ->
                            di.dismiss()
                            ActivityCompat.requestPermissions(activity, permissions, curRequestCode)
                        }
                        .show()
            } else {
                // true means the permissions were already held. The result path passes false after
                // the system dialog instead.
                permissionListener.onGranted(true)
            }
        }
    }

    /**
     * 权限请求回调
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        // Results carrying any other request code are ignored, so a manager reacts only to its own
        // request.
        if (requestCode == curRequestCode) {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                permissionListener.onGranted(false)
            } else {
                // A refusal reaches the same callback as the negative button, so the listener
                // cannot tell the two apart.
                permissionListener.onNegativeButtonForGranted(curRequestCode)
            }
        }
    }
}
