/*
 * Static registry for the whole process. After register hooks the Application's lifecycle
 * callbacks, each created activity is appended and each destroyed one removed, and getLastActivity
 * and exitSystem read that list. requestPermissionsResult and startActivityForResult store a
 * callback under a code from _Activitys.getRequestId before starting the system request. The
 * Activity must forward its onRequestPermissionsResult and onActivityResult to the matching static
 * methods, which look up the callback by code, remove it and call it.
 */
package com.selsaza.core.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import com.selsaza.core.utils._Activitys;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities (oldest first) and routes permission and activity results to the
 * callbacks registered under their request codes.
 */
public class SystemExitManager {

    /**
     * Creation order: the last element is the newest activity still alive. It stays empty until
     * register has been called.
     */
    private static final List<Activity> activities = new ArrayList<>();
    private static final SparseArray<ActivityCompat.OnRequestPermissionsResultCallback> permissionCallbacks = new SparseArray<>();
    private static final SparseArray<PreferenceManager.OnActivityResultListener> resultListeners = new SparseArray<>();
    /**
     * The last Application registered; registering the same instance again returns early, so its
     * lifecycle callbacks are not added twice.
     */
    private static Application registered;

    public static void register(Application application) {
        if (registered == application) return;
        registered = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** The most recently created activity that is not destroyed, or null. */
    public static Activity getLastActivity() {
        // Null when no activity is alive or register was never called.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes every activity; with killProcess the process ends too. */
    public static void exitSystem(boolean killProcess) {
        // Iterates over a copy so the lifecycle callbacks can change the list without disturbing
        // the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    public static void requestPermissionsResult(Activity activity, String[] permissions, ActivityCompat.OnRequestPermissionsResultCallback callback) {
        int requestCode = _Activitys.getRequestId(callback);
        // A request with a code that already has an entry replaces the stored callback.
        permissionCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ActivityCompat.OnRequestPermissionsResultCallback callback = permissionCallbacks.get(requestCode);
        if (callback != null) {
            // Removed before the call, so each stored callback runs at most once; codes with no
            // entry, such as requests made elsewhere, are ignored.
            permissionCallbacks.remove(requestCode);
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void startActivityForResult(Activity activity, Intent intent, PreferenceManager.OnActivityResultListener listener) {
        int requestCode = _Activitys.getRequestId(listener);
        // Stored under the same kind of code as permission callbacks, but in a separate table.
        resultListeners.put(requestCode, listener);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PreferenceManager.OnActivityResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            // As with permissions, the listener is dropped before it runs and unknown request
            // codes are ignored.
            resultListeners.remove(requestCode);
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
