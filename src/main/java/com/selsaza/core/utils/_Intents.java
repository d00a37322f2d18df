/*
 * Starts system screens: the dialer, a fresh launch of this app, and the package installer for an
 * APK.
 */
package com.selsaza.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.selsaza.core.helper.P_FileProvider;

import java.io.File;

public class _Intents {

    private static void start(Context context, Intent intent) {
        // Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; an activity context
        // keeps its current task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void dialPhone(Context context, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in; no call is placed.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Starts the launcher activity in a new task, clearing the old one.
     */
    public static void restartRunApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launcher activity there is no launch intent, and nothing starts.
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the installer for the APK; from API 24 through P_FileProvider, authority
     * "${applicationId}.libFileProvider".
     */
    public static void startInstallAPK(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From API 24 a file: uri given to another app throws FileUriExposedException, so a
        // content uri with a read grant is used instead.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = P_FileProvider.getUriForFile(context, context.getPackageName() + ".libFileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is added in every case, so any context can call this.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
