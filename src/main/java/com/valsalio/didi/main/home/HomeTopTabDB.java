package com.valsalio.didi.main.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.model.BannerBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of the home tab icons (banner type 4), kept as JSON beside HomeBannerDB so the tabs
 * can show before the network answers. Safe to call from worker threads.
 */
public class HomeTopTabDB {

    private static final String KEY_TOP_TAB = "home_top_tab";

    private static volatile HomeTopTabDB instance;

    private HomeTopTabDB() {
    }

    public static HomeTopTabDB getInstance() {
        if (instance == null) {
            synchronized (HomeTopTabDB.class) {
                if (instance == null) {
                    instance = new HomeTopTabDB();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return MainApp.getContext().getSharedPreferences(HomeBannerDB.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Replaces the cached tabs; a null list clears them.
     */
    public void putList(List<BannerBean> list) {
        if (list == null) {
            prefs().edit().remove(KEY_TOP_TAB).apply();
            return;
        }
        prefs().edit().putString(KEY_TOP_TAB, new Gson().toJson(list)).apply();
    }

    /**
     * The cached tabs, or an empty list when nothing was stored.
     */
    public List<BannerBean> getList() {
        String json = prefs().getString(KEY_TOP_TAB, null);
        if (json == null) {
            return new ArrayList<>();
        }
        List<BannerBean> list = new Gson().fromJson(json, new TypeToken<ArrayList<BannerBean>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }
}
