package com.valsalio.didi.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The stack of open screens, oldest first. Every base activity registers here (ActivityUtil
 * included), so the top of the stack is the screen the user sees. Screens are held weakly.
 */
public class ActivityManagerUtil {

    private static final ActivityManagerUtil INSTANCE = new ActivityManagerUtil();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityManagerUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(WeakReference<Activity> activity) {
        activities.add(activity);
    }

    /**
     * Removes every entry holding the same screen (callers pass a new reference to it), and the
     * entries whose screen was collected.
     */
    public synchronized void removeActivity(WeakReference<Activity> activity) {
        Activity target = activity.get();
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a == target) {
                it.remove();
            }
        }
    }

    /**
     * The class name of the top screen, or "" when none is open.
     */
    public synchronized String getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a != null) {
                return a.getClass().getName();
            }
        }
        return "";
    }

    /**
     * The open screens, oldest first.
     */
    synchronized List<Activity> getActivities() {
        List<Activity> list = new ArrayList<>();
        for (WeakReference<Activity> ref : activities) {
            Activity a = ref.get();
            if (a != null) {
                list.add(a);
            }
        }
        return list;
    }
}
