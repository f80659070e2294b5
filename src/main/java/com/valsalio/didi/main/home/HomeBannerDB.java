package com.valsalio.didi.main.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsalio.didi.app.MainApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of the home banner image urls, kept as JSON in the home_cache preferences so the
 * banner can show before the network answers. Safe to call from worker threads.
 */
public class HomeBannerDB {

    static final String PREFS_NAME = "home_cache";
    private static final String KEY_BANNER = "home_banner";

    private static volatile HomeBannerDB instance;

    private HomeBannerDB() {
    }

    public static HomeBannerDB getInstance() {
        if (instance == null) {
            synchronized (HomeBannerDB.class) {
                if (instance == null) {
                    instance = new HomeBannerDB();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return MainApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Replaces the cached list; a null list clears it.
     */
    public void putList(List<String> list) {
        if (list == null) {
            prefs().edit().remove(KEY_BANNER).apply();
            return;
        }
        prefs().edit().putString(KEY_BANNER, new Gson().toJson(list)).apply();
    }

    /**
     * The cached list, or an empty list when nothing was stored.
     */
    public List<String> getList() {
        String json = prefs().getString(KEY_BANNER, null);
        if (json == null) {
            return new ArrayList<>();
        }
        List<String> list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }
}
