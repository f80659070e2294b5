/*
 * Shows toast messages through the application context and keeps the most recent toast in a static
 * field so cancel() can dismiss it. Both show methods pick a short or long duration from the text
 * length. The plain variant drops a repeat of the same text within three seconds by checking the
 * text and time it recorded last. The centered variant skips that check and does not update the
 * record.
 */
package com.valsalio.didi.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.valsalio.didi.app.MainApp;

/**
 * Toast
 */
public class MyToast {

    /**
     * The most recently created toast from either show method, or null after cancel().
     */
    private static Toast toast;
    /**
     * Wall-clock time in milliseconds of the last toast shown by showToast(CharSequence);
     * showCenterToast does not write it.
     */
    private static long lastTime;
    /**
     * Text of the last toast shown by showToast(CharSequence), kept as a String for the repeat
     * check.
     */
    private static String content;

    /**
     * 显示吐司，3秒内相同内容不重复显示
     */
    public static void showToast(CharSequence text) {
        try {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            if (!TextUtils.isEmpty(content)) {
                // A repeat is dropped only when it matches the last text and comes less than 3000
                // ms later: last shown at t=1000, the same text at t=3500 gives 2500 < 3000 and
                // returns, while at t=4100 it is shown again.
                if (text.equals(content) && (currentTimeMillis - lastTime) < 3000) {
                    return;
                }
            }

            // Texts of fewer than 10 characters get LENGTH_SHORT; 10 or more get LENGTH_LONG.
            if (text.length() < 10) {
                toast = Toast.makeText(MainApp.getContext().getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(MainApp.getContext().getApplicationContext(), text, Toast.LENGTH_LONG);
            }
            toast.show();
            // The record is updated only after show() returns, so an exception while creating or
            // showing the toast leaves the previous text and time in place.
            content = text.toString();
            lastTime = currentTimeMillis;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(int resId) {
        try {
            // A failed resource lookup, such as an unknown id, is caught here and printed, so no
            // toast is shown.
            showToast(MainApp.getContext().getString(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showCenterToast(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (text.length() < 10) {
            toast = Toast.makeText(MainApp.getContext().getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(MainApp.getContext().getApplicationContext(), text, Toast.LENGTH_LONG);
        }
        // Combining both center flags places the toast in the middle of the screen with no offset.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public static void showCenterToast(int resId) {
        showCenterToast(MainApp.getContext().getString(resId));
    }

    /**
     * 取消吐司显示
     */
    public static void cancel() {
        // Clearing the field after cancelling makes a second call do nothing.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
