package com.selsaza.core.utils;

import android.widget.Toast;

import com.selsaza.core.ZsxApplicationManager;

public class _Toast {

    /** Shows a short toast through the application context; call it on the main thread. */
    public static void _show(String message) {
        Toast.makeText(ZsxApplicationManager.getApplication(), message, Toast.LENGTH_SHORT).show();
    }
}
