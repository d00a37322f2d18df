/*
 * Checks the current state before asking: an already granted set is answered at once, and any
 * other set goes through SystemExitManager, whose callback sorts the answer into granted and
 * refused.
 */
package com.selsaza.core.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.selsaza.core.manager.SystemExitManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: allowPermission when all are granted, else notAllowedPermission with the
 * refused ones. The answer comes through the activity's onRequestPermissionsResult.
 */
public class _Permissions {

    public interface PermissionRequest {
        void allowPermission(String... permissions);

        void notAllowedPermission(String... permissions);
    }

    /**
     * With grantResults null the live state is checked; otherwise a permission is granted only if
     * its index has a result equal to PERMISSION_GRANTED, so a short or empty array refuses the
     * rest. Example: [CAMERA, STORAGE] with [GRANTED] refuses STORAGE.
     */
    private static String[] refused(Activity activity, String[] permissions, int[] grantResults) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = grantResults == null
                    ? ContextCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED
                    : i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (!granted) list.add(permissions[i]);
        }
        return list.toArray(new String[0]);
    }

    public static void _requestPermission(final Activity activity, final String[] permissions, final PermissionRequest request) {
        // Everything is already granted, so allowPermission runs synchronously and no dialog
        // appears.
        if (refused(activity, permissions, null).length == 0) {
            request.allowPermission(permissions);
            return;
        }
        // The full asked array is passed on, granted entries included, and refused is worked out
        // again from the answer.
        SystemExitManager.requestPermissionsResult(activity, permissions, new ActivityCompat.OnRequestPermissionsResultCallback() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] result, int[] grantResults) {
                // A cancelled request answers with empty arrays, so the asked permissions are used.
                String[] refused = refused(activity, permissions, grantResults);
                // allowPermission gets the full asked array, and notAllowedPermission gets only
                // the refused subset.
                if (refused.length == 0) request.allowPermission(permissions);
                else request.notAllowedPermission(refused);
            }
        });
    }
}
