package com.valsalio.didi.model;

/**
 * One language the server offers: languageCode (e.g. "zh-CN") and the name shown for it.
 */
public class LanguageBean {

    private String languageCode;
    private String languageName;

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }
}
