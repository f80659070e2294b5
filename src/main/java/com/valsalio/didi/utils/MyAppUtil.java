package com.valsalio.didi.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valsalio.didi.BuildConfig;
import com.valsalio.didi.app.MainApp;

import java.util.List;

public class MyAppUtil {

    /**
     * Two taps closer than this count as one.
     */
    private static final long DOUBLE_CLICK_TIME = 1000;
    private static long lastClickTime;

    /**
     * The app's version name, such as "2.1.0". A manifest without one gives the build's.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? BuildConfig.VERSION_NAME : name;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_NAME;
        }
    }

    /**
     * Puts the text on the clipboard; false when there is no clipboard.
     */
    public static boolean copyContent(String content) {
        ClipboardManager clipboard = (ClipboardManager) MainApp.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
        return true;
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True when the previous tap was less than a second ago; a tap that counts restarts the
     * interval.
     */
    public static synchronized boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < DOUBLE_CLICK_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * The items joined with commas: ["1", "2"] gives "1,2".
     */
    public static String listToString(List<String> list) {
        return list == null ? "" : TextUtils.join(",", list);
    }
}
