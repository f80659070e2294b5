package com.valsalio.didi.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an amount field take only a number with at most POINTER_LENGTH decimals (two unless set).
 */
public class EditInputFilter implements InputFilter {

    private int POINTER_LENGTH = 2;

    public void setPOINTER_LENGTH(int pointerLength) {
        POINTER_LENGTH = pointerLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // Deleting is always allowed; an edit that would not leave such a number is dropped.
        if (end == start || result.matches("\\d*(\\.\\d{0," + POINTER_LENGTH + "})?")) {
            return null;
        }
        return dest.subSequence(dstart, dend);
    }
}
