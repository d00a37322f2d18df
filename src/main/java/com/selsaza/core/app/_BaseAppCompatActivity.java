package com.selsaza.core.app;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.selsaza.core.utils._Activitys;

/**
 * Hands permission and activity results to the callbacks registered through _Activitys, and hides
 * the keyboard on a touch outside the focused EditText.
 */
public abstract class _BaseAppCompatActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        _Activitys.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _Activitys.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        _Activitys.__dispatchTouchEventHideSoftInput(this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
