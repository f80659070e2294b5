/*
 * Defines language codes in two forms: bare two-letter strings, and in LanguageEnum, lower-case
 * language-region tags such as "zh-cn" returned by getLanguage.
 */
package com.valsalio.didi.contents;

public class ConstantLanguages {
    public final static String SIMPLIFIED_CHINESE = "zh";
    public final static String ENGLISH = "en";
    public final static String KOREAN = "ko";
    public final static String JAPANESE = "ja";
    public final static String THAI = "th";
    public final static String VIETNAMESE = "vi";
    public final static String RUSSIAN = "ru";

    /**
     * English comes first in the enum, unlike the order of the string constants above.
     */
    public enum LanguageEnum {
        EN_US("en-us"),
        ZH_CN("zh-cn"),
        KO_KR("ko-kr"),
        JA_JP("ja-jp"),
        TH_TH("th-th"),
        VI_VN("vi-vn"),
        RU_RU("ru-ru");

        String language = "";

        LanguageEnum(String type) {
            this.language = type;
        }

        public String getLanguage() {
            return language;
        }

    }
}
