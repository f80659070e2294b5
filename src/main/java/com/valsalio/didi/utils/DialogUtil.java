/*
 * Builds modal dialogs from the shared view_dialog layout. One is a message box with two buttons;
 * the other reuses the layout to collect a six-character code in a PasswordInputView. Both route
 * button clicks to an OnBtnListener and refuse dismissal by the back key or an outside touch. Both
 * finish by stretching the window to full width with side padding through setWindow.
 */
package com.valsalio.didi.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.view.PasswordInputView;

public class DialogUtil {
    public static void showDialog(final Context context, String title, String content,
                                  boolean contentCenter,
                                  String btnNameLeft,
                                  String btnNameRight,
                                  boolean hideLeftBtn,
                                  OnBtnListener listener) {
        final Dialog dialog = new Dialog(context, R.style.DialogStyleTransparent);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.view_dialog, null);
        dialog.setContentView(dialogView);
        TextView tvTitle = (TextView) dialogView.findViewById(com.icctoro.xasq.R.id.tv_title);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
        tvTitle.setText(title);
        tv_content.setText(content);
        if (contentCenter) {
            tv_content.setGravity(Gravity.CENTER);
        }
        // Button names must be non-null; an empty string keeps the label defined in the layout.
        if (!btnNameLeft.equals("")) {
            btnCancel.setText(btnNameLeft);
        }
        if (!btnNameRight.equals("")) {
            btnConfirm.setText(btnNameRight);
        }
        if (hideLeftBtn) {
            btnCancel.setVisibility(View.GONE);
        }
        // A click that arrives once the dialog is no longer showing is ignored.
        btnCancel.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                listener.onBtnCancel(null);
                dialog.dismiss();
            }
        });
        // Confirm calls the listener without a showing check and passes null, since this dialog
        // collects no input.
        btnConfirm.setOnClickListener(v -> {
            listener.onBtnConfirm(null);
            dialog.dismiss();
        });
        // With cancelling turned off, the buttons are the only way to close the dialog.
        dialog.setCancelable(false);
        dialog.show();
        setWindow(context, dialog, DeviceUtil.dip2px(context, 30.0f));
    }

    public static void showDialogSixNumber(Context context, String title, OnBtnListener listener) {
        final Dialog dialog = new Dialog(context, R.style.DialogStyleTransparent);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.view_dialog, null);
        dialog.setContentView(dialogView);
        TextView tvTitle = dialogView.findViewById(com.icctoro.xasq.R.id.tv_title);
        TextView tv_content = dialogView.findViewById(R.id.tv_content);
        // The message line is hidden and the code field is shown in its place; the layout holds
        // both.
        tv_content.setVisibility(View.GONE);
        PasswordInputView passwordInputView = dialogView.findViewById(R.id.passwordInputView);
        passwordInputView.setVisibility(View.VISIBLE);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
        tvTitle.setText(title);
        // Cancel here only closes the dialog and never notifies the listener.
        btnCancel.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        passwordInputView.setOnCompleteListener(new PasswordInputView.OnCompleteListener() {
            @Override
            public void onComplete() {
            }
        });

        btnConfirm.setOnClickListener(v -> {
            String passwordEditTextStr = passwordInputView.getText().toString();
            // The code must be exactly six characters; empty, shorter and longer input each get
            // their own toast and keep the dialog open. Only a valid code reaches onBtnConfirm,
            // passed as a String.
            if (passwordEditTextStr.isEmpty()) {
                ToastUtil.show(context, MainApp.getContext().getString(R.string.invite_code_no_empty));
                return;
            } else if (passwordEditTextStr.length() < 6) {
                ToastUtil.show(context, MainApp.getContext().getString(R.string.please_input_correct_invite_code));
                return;
            } else if (passwordEditTextStr.length() > 6) {
                ToastUtil.show(context, MainApp.getContext().getString(R.string.please_input_6_number));
                return;
            }
            listener.onBtnConfirm(passwordEditTextStr);
            dialog.dismiss();
        });
        dialog.setCancelable(false);
        dialog.show();
        setWindow(context, dialog, DeviceUtil.dip2px(context, 15.0f));
    }


    /**
     * 监听器
     */
    public interface OnBtnListener {
        void onBtnCancel(Object obj);

        /**
         * showDialog passes null to both callbacks; showDialogSixNumber calls only onBtnConfirm,
         * passing the entered code as a String.
         */
        void onBtnConfirm(Object object);
    }

    /**
     * px is padding in pixels for the left and right of the decor view; the callers convert 30 dp
     * and 15 dp with DeviceUtil.dip2px. With MATCH_PARENT width, this leaves the dialog spanning
     * the screen minus that margin on each side.
     */
    public static void setWindow(Context context, Dialog dialog, int px) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        View viewRoot = dialogWindow.getDecorView();
        viewRoot.setPadding(px, 0, px, 0);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
    }
}
