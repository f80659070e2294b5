package com.valsalio.didi.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.valsalio.didi.contents.ConstantLanguages;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's own language, chosen in the settings and saved by SpUtil, independent of the
 * system's. A language code the app has no texts for falls back to the system language when the
 * app supports it, else to English.
 */
public class AppLanguageUtils {

    private static final Map<String, Locale> LANGUAGES = new HashMap<>();

    static {
        LANGUAGES.put(ConstantLanguages.SIMPLIFIED_CHINESE, Locale.SIMPLIFIED_CHINESE);
        LANGUAGES.put(ConstantLanguages.ENGLISH, Locale.ENGLISH);
        LANGUAGES.put(ConstantLanguages.KOREAN, Locale.KOREA);
        LANGUAGES.put(ConstantLanguages.JAPANESE, Locale.JAPAN);
        LANGUAGES.put(ConstantLanguages.THAI, new Locale("th", "TH"));
        LANGUAGES.put(ConstantLanguages.VIETNAMESE, new Locale("vi", "VN"));
        LANGUAGES.put(ConstantLanguages.RUSSIAN, new Locale("ru", "RU"));
    }

    /**
     * Wraps a context so that its resources are read in the given language.
     */
    public static Context attachBaseContext(Context context, String language) {
        if (context == null) {
            return null;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getLocaleByLanguage(language));
        return context.createConfigurationContext(configuration);
    }

    /**
     * Switches the resources of this context to the given language.
     */
    @SuppressWarnings("deprecation")
    public static void changeAppLanguage(Context context, String newLanguage) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(getLocaleByLanguage(newLanguage));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The language itself when the app supports it, else the one the app falls back to.
     */
    public static String getSupportLanguage(String language) {
        if (language != null && LANGUAGES.containsKey(language)) {
            return language;
        }
        return getLocaleByLanguage(language).getLanguage();
    }

    @SuppressWarnings("deprecation")
    public static Locale getLocaleByLanguage(String language) {
        if (language != null && LANGUAGES.containsKey(language)) {
            return LANGUAGES.get(language);
        }
        Locale system = Resources.getSystem().getConfiguration().locale;
        if (system != null && LANGUAGES.containsKey(system.getLanguage())) {
            return LANGUAGES.get(system.getLanguage());
        }
        return Locale.ENGLISH;
    }

    /**
     * The saved language as the server names it (Content-Language header, language= in links):
     * "zh-cn", "en-us" and so on.
     */
    public static String getHttpHeardLanguage() {
        String language = getSupportLanguage(SpUtil.getAppLanguage());
        for (ConstantLanguages.LanguageEnum value : ConstantLanguages.LanguageEnum.values()) {
            if (value.getLanguage().startsWith(language + "-")) {
                return value.getLanguage();
            }
        }
        return ConstantLanguages.LanguageEnum.EN_US.getLanguage();
    }
}
