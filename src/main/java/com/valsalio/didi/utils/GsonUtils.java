package com.valsalio.didi.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson that the HTTP client reads replies with and writes bodies with.
 */
public class GsonUtils {

    public static Gson buildGson() {
        // Texts such as Base64 chat bodies keep '=' and '<' as they are instead of \u003d escapes.
        return new GsonBuilder()
                .disableHtmlEscaping()
                .create();
    }
}
