package com.valsalio.didi.view;

import android.app.Dialog;
import android.content.Context;

import com.valsalio.didi.R;

/**
 * Modal spinner with a "loading" caption for requests the user waits on. It cannot be cancelled
 * by the back key or a touch outside: the screen dismisses it when the request ends.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.DialogStyleTransparent);
        setContentView(R.layout.dialog_views_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
