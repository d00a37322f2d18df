/*
 * Static helpers for an activity's window and screen: system bar transparency, colour and text
 * tint, full screen and navigation visibility, plus a fragment add-or-show helper. It also derives
 * request codes, routes permission and activity-result requests and their results to
 * SystemExitManager, and hides the soft keyboard when a touch lands outside the focused EditText.
 * The class has no fields; each method acts only on the activity or view passed in, with the SDK
 * level deciding which window flags apply.
 */
package com.selsaza.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.selsaza.core.helper.SystemBarTintManager;
import com.selsaza.core.manager.SystemExitManager;

/**
 * @功能介绍：有关activity方面的
 */
public class _Activitys {

    /**
     * 设置TransparentStatusBarAndNavigation
     */
    public static void setStatusBarTransparent(Activity activity) {
        // API 21 and up clear the translucent flags and draw transparent bar backgrounds for both
        // bars; API 19 and 20 only make the status bar translucent; below 19 nothing changes.
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * setSystemUiVisibility replaces the whole flag set, so either branch clears flags set by
     * earlier calls, including the light-status-bar flag when light text is chosen.
     */
    public static void setStatusBarTextColor(Activity activity, boolean isDarkText) {
        if (isDarkText) {
            // DarkText
            if (Build.VERSION.SDK_INT >= 23) {
                View decorView = activity.getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            // LightText
            if (Build.VERSION.SDK_INT >= 16) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                // The light-text branch does not set the light-status-bar flag; it sets only the
                // stable and hide-navigation layout flags.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(option);
            }
        }
    }

    private static void setStatusBarTextColor(Activity activity, int statusBarColor){
        // Luminance ranges from 0 to 1: white gives 1.0, so dark text is used; black gives 0, so
        // only the stable layout flag is set and the text stays light.
        if(ColorUtils.calculateLuminance(statusBarColor) >= 0.5){
            // 根据状态栏颜色，自动设置状态栏字体颜色
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // 根据状态栏颜色，自动设置状态栏字体颜色
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }


    /**
     * 设置状态栏颜色（android 4.4 以上）
     *
     * @param activity
     * @param color 颜色资源id
     */
    public static void setStatusBarColor(Activity activity, int color){
        // color is a resource id passed to setStatusBarTintResource, not a colour value.
        if (Build.VERSION.SDK_INT >= 19) { //android 4.4 以上

            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Android accepts requestWindowFeature only before the content view is set, so this
            // method must run before setContentView.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            SystemBarTintManager systemBarTintManager = new SystemBarTintManager(activity);
            systemBarTintManager.setStatusBarTintEnabled(true);
            systemBarTintManager.setStatusBarTintResource(color);
        }
    }

    /**
     * 设置是否全屏
     * @param activity
     * @param fullScreen
     */
    public static void setSystemFullScreen(Activity activity, boolean fullScreen){
        // The flags are changed on the window's attributes and written back with setAttributes;
        // FLAG_LAYOUT_NO_LIMITS is added or cleared along with full screen.
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (fullScreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public static void setNavVisibility(View view, boolean isVisibility) {
        // The layout flags are set in both cases so content is laid out as if the bars were hidden
        // and does not jump when they toggle.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!isVisibility) {
            // Hiding adds low profile, hidden navigation and full screen on top of the layout
            // flags.
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        view.setSystemUiVisibility(uiOptions);
    }

    /**
     * 添加或显示fragment，并隐藏上一个fragment
     * @param activity
     * @param layoutId
     * @param lastFragment
     * @param fragment
     * @param tag
     * @param isAddBackStack
     * @param backName
     */
    public static void _addFragment(FragmentActivity activity, int layoutId, Fragment lastFragment, final Fragment fragment, String tag, boolean isAddBackStack, String backName){
        // Showing the fragment that is already current would only hide it and show it again, so
        // the call returns at once.
        if(lastFragment == fragment){
            return;
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Only a previous fragment that is added and visible is hidden.
        if(lastFragment != null && lastFragment.isAdded() && !lastFragment.isHidden()){
            transaction.hide(lastFragment);
        }

        // A fragment is added only the first time, with its tag when one is given; the back-stack
        // entry is made only on that add, while later calls just show it.
        if(!fragment.isAdded()){
            if(tag == null){
                transaction.add(layoutId, fragment);
            } else {
                transaction.add(layoutId, fragment, tag);
            }
            if(isAddBackStack){
                transaction.addToBackStack(backName);
            }
        } else {
            transaction.show(fragment);
        }

        // commitAllowingStateLoss does not throw when called after the activity has saved its
        // state, at the cost of losing the transaction on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 获取requestCode
     * @param object
     * @return
     */
    public static int getRequestId(Object object){
        // Keeps the low 16 bits, giving 0 to 65535; a hash of 0x12345678 yields 0x5678, which is
        // 22136. Different objects may share a code.
        return (object.hashCode() & 0xFFFF);
    }

    /**
     * 权限请求的返回
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Result callbacks are routed to SystemExitManager, the same place the request methods
        // below route to.
        SystemExitManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SystemExitManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 请求权限
     *
     * @param activity
     * @param permissions         请求的权限
     * @param onResultCallbackImp 请求回调
     */
    public static void requestPermissionsResult(Activity activity, String[] permissions, ActivityCompat.OnRequestPermissionsResultCallback onResultCallbackImp) {
        SystemExitManager.requestPermissionsResult(activity, permissions, onResultCallbackImp);
    }


    /**
     * 请求跳转
     *
     * @param activity
     * @param intent
     * @param onResultImp
     */
    public static void startActivityForResult(Activity activity, Intent intent,
                                              PreferenceManager.OnActivityResultListener onResultImp) {
        SystemExitManager.startActivityForResult(activity, intent, onResultImp);

    }


    /**
     * 用于修改dispatchTouchEvent
     * 主要作用是点击输入框之外隐藏键盘
     * @param activity
     * @param event
     */
    public static void __dispatchTouchEventHideSoftInput(Activity activity, MotionEvent event) {
        // Only the start of a touch is checked, so a drag or lift does not hide the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = activity.getCurrentFocus();
            if (v != null &&
                    (v instanceof EditText)) {
                // Bounds come from the field's position in its window and are compared with the
                // event coordinates; the edges are exclusive, so with left 0 and width 300 a touch
                // at x 300 counts as outside.
                int[] location = {0, 0};
                v.getLocationInWindow(location);
                int left = location[0],
                        top = location[1],
                        bottom = top + v.getHeight(),
                        right = left + v.getWidth();
                if (event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom) {
                    // 点击的是输入框区域，保留点击EditText的事件
                } else {
                    // The keyboard is hidden only while the field is still attached to a window.
                    if (v.getWindowToken() != null) {
                        /**
                         * 隐藏键盘
                         */
                        _EditTexts._hideInputMethod(activity);
                    }
                }
            }
        }
    }
}
