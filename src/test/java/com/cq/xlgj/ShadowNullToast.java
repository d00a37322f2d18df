package com.cq.xlgj;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Host fix: Android's Toast.makeText takes null text (BaseActivity.showToast sets it afterwards); Robolectric's does not. */
@Implements(Toast.class)
public class ShadowNullToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
