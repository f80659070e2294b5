/*
 * Reports the device's preferred language and a default translation language read from string
 * resources.
 */
package com.valsalio.didi.utils;

import android.os.Build;
import android.os.LocaleList;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;

import java.util.Locale;

/**
 * I18N工具类
 */
public class I18NUtils {

    private I18NUtils() {
    }

    public static String getLanguageType() {
        return null;
    }


    public static String getVersionLanguage() {
        return null;
    }

    //    获取多国版本模板语言
    public static String getLanguageCountry() {
        return MainApp.getContext().getString(R.string.default_translate_language);
    }

    /**
     * 获取当前系统设置的语言
     *
     * @return
     */
    public static Locale getLocalLanguage() {
        // From Android N, the first entry of the user's locale list is used; older versions fall
        // back to the default Locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return LocaleList.getDefault().get(0);
        return Locale.getDefault();
    }

    public static boolean isPh() {
        String language = getLocalLanguage().getLanguage();
        // Returns false for Chinese, Vietnamese and "in", the code Java's Locale reports for
        // Indonesian, and true for every other language.
        switch (language) {
            case "zh":
            case "vi":
            case "in":
                return false;
            default:
                return true;
        }
    }
}
