package com.valsalio.didi.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Registers screens in the one stack that ActivityManagerUtil keeps, and finds or closes them by
 * class.
 */
public class ActivityUtil {

    private static final ActivityUtil INSTANCE = new ActivityUtil();

    public static ActivityUtil getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        ActivityManagerUtil.getInstance().addActivity(new WeakReference<>(activity));
    }

    public void removeActivity(Activity activity) {
        ActivityManagerUtil.getInstance().removeActivity(new WeakReference<>(activity));
    }

    /**
     * The most recently opened screen of this class, or null when none is open.
     */
    public Activity getActivity(Class<?> cls) {
        List<Activity> activities = ActivityManagerUtil.getInstance().getActivities();
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                return activities.get(i);
            }
        }
        return null;
    }

    public void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Closes every open screen of this class.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : ActivityManagerUtil.getInstance().getActivities()) {
            if (activity.getClass() == cls) {
                finishActivity(activity);
            }
        }
    }
}
