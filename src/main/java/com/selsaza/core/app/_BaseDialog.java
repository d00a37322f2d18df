/*
 * Wraps Dialog for library screens. It keeps the owning Activity, uses the lib_dialog_NoTitle
 * style unless a theme is given, and holds one ICallBack that subclasses call through
 * _callBackListener.
 */
package com.selsaza.core.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;

import com.selsaza.core.R;
import com.selsaza.core.interfaces.ICallBack;

/**
 * Dialog owned by an activity, with window gravity and background setters and a result callback.
 */
public class _BaseDialog extends Dialog {

    private Activity activity;
    protected ICallBack _callBackListener;

    public _BaseDialog(Activity activity) {
        this(activity, R.style.lib_dialog_NoTitle);
    }

    public _BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Only one callback is kept; a later call replaces it.
     */
    public void _setOnCallBackListener(ICallBack callBack) {
        this._callBackListener = callBack;
    }

    public void _setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    public void _setBackgroundColor(int color) {
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }
}
