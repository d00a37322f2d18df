/*
 * Hides the soft keyboard and sets EditText text.
 */
package com.selsaza.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class _EditTexts {

    public static void _hideInputMethod(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view supplies the window token, since hiding works per
        // window.
        _hideInputMethod(view != null ? view : activity.getWindow().getDecorView());
    }

    public static void _hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may give null; then nothing is hidden.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sets the text and puts the cursor at its end.
     */
    public static void _setText(EditText editText, CharSequence text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }
}
