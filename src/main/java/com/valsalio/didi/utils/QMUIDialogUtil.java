package com.valsalio.didi.utils;

import android.content.Context;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public class QMUIDialogUtil {

    /**
     * A loading dialog with this text (none when empty), not yet shown.
     */
    public static QMUITipDialog getTipLoading(Context context, String tip) {
        return new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(tip)
                .create();
    }

    public static void tipDialogDismiss(QMUITipDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
