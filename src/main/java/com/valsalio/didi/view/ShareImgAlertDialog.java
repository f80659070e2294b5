/*
 * A dialog that shows an image loaded from a URL through GlideUtils, with a close control that
 * dismisses it and a share button that hands the dialog to the caller's listener. Views are wired
 * in onCreate, after the content layout is set. show() then stretches the window to fill the
 * screen with no padding and a transparent background.
 */
package com.valsalio.didi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valsalio.didi.R;
import com.valsalio.didi.utils.GlideUtils;

public class ShareImgAlertDialog extends Dialog {

    public interface OnBtnConfirmListener {
        void onBtnConfirm(ShareImgAlertDialog dialog);
    }

    private String imgUrl;

    private OnBtnConfirmListener onBtnConfirmListener;

    public ShareImgAlertDialog(Context context, String imgUrl, OnBtnConfirmListener onBtnConfirmListener) {
        super(context);
        this.imgUrl = imgUrl;
        this.onBtnConfirmListener = onBtnConfirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_invite);
        initView();
    }

    private void initView() {

        ImageView ivImg = (ImageView) findViewById(R.id.iv_save_);
        // The image load is skipped when the layout has no view with this id.
        if (ivImg != null) {
            GlideUtils.load(ivImg, imgUrl);
        }

        View ivClose = findViewById(com.icctoro.xasq.R.id.iv_close);
        View btnSave = findViewById(R.id.btn_one_click_share);

        ivClose.setOnClickListener(v -> this.dismiss());

        // The listener receives the dialog itself. The dialog stays open unless the listener
        // dismisses it.
        btnSave.setOnClickListener(v -> {
            if (onBtnConfirmListener != null) {
                onBtnConfirmListener.onBtnConfirm(this);
            }
        });

    }

    @Override
    public void show() {
        super.show();
        // getWindow() is adjusted after super.show(), and the changes are applied again on every
        // show call.
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attrs.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Clearing the decor padding and setting a transparent background remove the default
        // dialog inset and frame, so the MATCH_PARENT content reaches the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(attrs);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);

    }
}
