/*
 * Checks several permissions at once: hasSelfPermissions needs all of them granted, a rationale is
 * due if any one asks for it, and grant results pass only when every entry is granted.
 */
package com.cq.xlgj.acp

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object PermissionUtils {

    fun hasSelfPermissions(context: Context, vararg permissions: String) =
            permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun shouldShowRequestPermissionRationale(activity: Activity, vararg permissions: String) =
            permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    /**
     * An empty array yields false, not the vacuous true that all would give.
     */
    fun verifyPermissions(vararg grantResults: Int) =
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
