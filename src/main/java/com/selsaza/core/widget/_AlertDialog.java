package com.selsaza.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selsaza.core.R;

/**
 * Alert dialog on the core layout lib_dialog_alert (android ids title, message, button1 = ok,
 * button2 = cancel). A button without a listener just dismisses; a missing cancel button is hidden.
 */
public class _AlertDialog extends Dialog {

    public _AlertDialog(Context context) {
        super(context, R.style.lib_dialog_NoTitle);
        setContentView(R.layout.lib_dialog_alert);
        getWindow().setWindowAnimations(R.style.lib_dialog_scale_anim);
    }

    private void setButton(int id, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        TextView button = findViewById(id);
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(_AlertDialog.this, which);
                else dismiss();
            }
        });
    }

    public static class Builder {

        private final Context context;
        private CharSequence title, message, okText, cancelText;
        private DialogInterface.OnClickListener okListener, cancelListener;
        private boolean cancelable = true;
        private Integer cancelTextColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOkButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.okText = text;
            this.okListener = listener;
            return this;
        }

        public Builder setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelTextColor(int color) {
            this.cancelTextColor = color;
            return this;
        }

        public _AlertDialog create() {
            _AlertDialog dialog = new _AlertDialog(context);
            TextView tvTitle = dialog.findViewById(android.R.id.title);
            tvTitle.setText(title);
            tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            ((TextView) dialog.findViewById(android.R.id.message)).setText(message);
            dialog.setButton(android.R.id.button1, okText, okListener, DialogInterface.BUTTON_POSITIVE);
            dialog.setButton(android.R.id.button2, cancelText, cancelListener, DialogInterface.BUTTON_NEGATIVE);
            if (cancelTextColor != null)
                ((TextView) dialog.findViewById(android.R.id.button2)).setTextColor(cancelTextColor);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        public _AlertDialog show() {
            _AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
