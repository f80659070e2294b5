package com.valsalio.didi.utils;

import android.os.Process;

import com.valsalio.didi.app.MainApp;

public class UIUtils {

    /**
     * Runs the task on the main thread: now when called there, else posted to it.
     */
    public static void postTaskSafely(Runnable task) {
        MainApp app = MainApp.getInstance();
        if (Process.myTid() == app.getMainThreadId()) {
            task.run();
        } else {
            app.getMainHandler().post(task);
        }
    }
}
