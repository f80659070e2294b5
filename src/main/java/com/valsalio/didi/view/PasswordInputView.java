package com.valsalio.didi.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Six-box code entry (a PwdEditText with its defaults: six boxes, characters shown) that tells its
 * OnCompleteListener when all six are entered.
 */
public class PasswordInputView extends PwdEditText {

    public interface OnCompleteListener {
        void onComplete();
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        setOnInputFinishListener(listener == null ? null : pwd -> listener.onComplete());
    }
}
