package com.selsaza.core.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selsaza.core.ZsxApplicationManager;

public class _Systems {

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * When the installed app was last updated, in ms (0 if unknown).
     */
    public static long getAppLastUpdateTime() {
        Application app = ZsxApplicationManager.getApplication();
        PackageInfo info = app == null ? null : getPackageInfo(app);
        return info == null ? 0 : info.lastUpdateTime;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }
}
