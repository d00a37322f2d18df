/*
 * Registers a low-importance notification channel once, at class load on API 26 and above, and
 * creates compat notification builders tied to that channel there, or without a channel on older
 * releases.
 */
package com.selsaza.core.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.selsaza.core.ZsxApplicationManager;

public class _Notifications {

    public static final String DEFAULT_ID = "com.selsaza.core.standard";

    static {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(DEFAULT_ID, "常规通知", NotificationManager.IMPORTANCE_LOW);
            // If no application exists when the class first loads, the channel is skipped and not
            // retried.
            if (ZsxApplicationManager.getApplication() != null)
                ((NotificationManager) ZsxApplicationManager.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public static NotificationCompat.Builder _create(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            return new NotificationCompat.Builder(context, DEFAULT_ID);
        } else {
            // Releases before API 26 have no channels, so no id is passed.
            return new NotificationCompat.Builder(context);
        }
    }


}
