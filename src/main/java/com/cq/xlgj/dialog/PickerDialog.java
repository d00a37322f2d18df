/*
 * Shows a picker's view in a dialog anchored to the bottom of the screen, with a title and cancel
 * and confirm buttons. The picker library passes its picker to onCreate, which builds the dialog
 * around the picker's view. showDialog only works after onCreate, because the dialog field is null
 * until then. Button clicks go through onClick, which asks the optional listener before confirming
 * and notifies it after cancelling.
 */
package com.cq.xlgj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cq.xlgj.R;

import org.jaaksi.pickerview.dialog.IPickerDialog;
import org.jaaksi.pickerview.dialog.OnPickerChooseListener;
import org.jaaksi.pickerview.picker.BasePicker;

public class PickerDialog implements IPickerDialog, View.OnClickListener {

    /**
     * This field is static and mutable, so changing it affects every dialog built afterwards but
     * not dialogs that already exist.
     */
    public static boolean sDefaultCanceledOnTouchOutside = true;

    private TextView mBtnCancel;
    private TextView mBtnConfirm;
    private TextView mTvTitle;
    protected OnPickerChooseListener mOnPickerChooseListener;
    private BasePicker picker;
    private Dialog dialog;

    public void setOnPickerChooseListener(OnPickerChooseListener onPickerChooseListener) {
        this.mOnPickerChooseListener = onPickerChooseListener;
    }

    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void onCreate(BasePicker picker) {
        this.picker = picker;
        final LinearLayout contentView = picker.view();
        Context context = contentView.getContext();
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_pickerview_custom, null);
        mBtnCancel = rootView.findViewById(R.id.btn_cancel);
        mBtnConfirm = rootView.findViewById(R.id.btn_confirm);
        mTvTitle = rootView.findViewById(R.id.tv_title);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // Index 2 makes the picker the third child of the inflated layout. addView throws if the
        // layout has fewer than two children.
        rootView.addView(contentView, 2);

        dialog = new Dialog(context, R.style.dialog_pickerview) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // These settings run in the dialog's own onCreate, before the window is first
                // displayed: full width, content height, bottom gravity and the custom animation.
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setWindowAnimations(R.style.picker_dialog_anim);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.BOTTOM);
                }
            }
        };
        dialog.setCanceledOnTouchOutside(sDefaultCanceledOnTouchOutside);
        dialog.setContentView(rootView);
    }

    @Override
    public void showDialog() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // While the picker reports that it cannot select, both buttons do nothing.
        if (!picker.canSelected()) {
            return;
        }
        if (v == getBtnConfirm()) {
            // With no listener, confirm always closes the dialog. With a listener, a false return
            // from onConfirm keeps the dialog open and skips picker.onConfirm.
            if (mOnPickerChooseListener == null || mOnPickerChooseListener.onConfirm()) {
                dialog.dismiss();
                picker.onConfirm();
            }
        } else if (v == getBtnCancel()) {
            // The dialog is dismissed before the listener is told about the cancel.
            onCancel();
            if (mOnPickerChooseListener != null) {
                mOnPickerChooseListener.onCancel();
            }
        }
    }

    public View getBtnCancel() {
        return mBtnCancel;
    }

    public View getBtnConfirm() {
        return mBtnConfirm;
    }

    public TextView getTitleView() {
        return mTvTitle;
    }

    public void onCancel() {
        dialog.dismiss();
    }

}
