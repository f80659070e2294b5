/*
 * Shares one SQLiteOpenHelper across callers through a reference-counted singleton. open creates
 * the instance on the first call and increments a counter. close decrements the counter, and only
 * when it reaches zero does it close the helper and clear the singleton. Callers such as TableRoot
 * then get a readable or writable SQLiteDatabase through getDb, so each open needs exactly one
 * matching close.
 */
package com.valsalio.didi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valsalio.didi.utils.SpUtil;

import java.io.File;

public class MyDataBase {
    public static final String TAG = MyDataBase.class.getSimpleName();
    private static final String DB_NAME = "didi_temp.db";

    private DatabaseHelper mOpenHelper = null;

    private static MyDataBase sInstance = null;

    private MyDataBase(Context context) {
        mOpenHelper = new DatabaseHelper(context);
    }

    // 打开次数计数，归零时才真正关闭数据库
    private static int current = 0;

    /**
     * Being static synchronized, this locks MyDataBase.class, the same monitor close uses, so
     * counter updates cannot interleave with creation or teardown.
     */
    public static synchronized MyDataBase open(Context context) {
        if (sInstance == null) {
            sInstance = new MyDataBase(context);
        }
        current++;
        return sInstance;
    }

    public void close() {
        synchronized (MyDataBase.class) {
            // Two opens leave current at 2. The first close drops it to 1 and returns; the second
            // reaches 0 and closes the helper. An extra close takes it to -1, skips the early
            // return, and the finally resets it to 0.
            if (--current > 0) {
                return;
            }
            try {
                if (sInstance != null) {
                    mOpenHelper.close();
                    sInstance = null;
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            } finally {
                current = 0;
            }
        }
    }

    public SQLiteOpenHelper getSQLiteOpenHelper() {
        return mOpenHelper;
    }

    /**
     * true asks the helper for a writable handle, false for a readable one.
     */
    public SQLiteDatabase getDb(boolean isWGetter) {
        if (isWGetter) {
            return mOpenHelper.getWritableDatabase();
        }
        return mOpenHelper.getReadableDatabase();
    }

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade for existing databases the next
     * time they are opened.
     */
    private static final int DB_VERSION = 1;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "Create Database.");
            createAllTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "Upgrade Database.");
            // Dropping runs before onCreate, so an upgrade rebuilds through the same creation path
            // as a fresh install.
            dropAllTables(db, oldVersion, newVersion);
            onCreate(db);
        }

    }

    public File getTablePath(Context context) {
        // Points at a per-user directory under the files dir. null is returned if that directory
        // is missing, and the database file itself is never checked for existence.
        String dbPath = context.getFilesDir() + File.separator + SpUtil.getUserId() + File.separator;
        File file = new File(dbPath);
        if (!file.exists()) {
            return null;
        }
        if (file.getAbsolutePath().lastIndexOf("\\/") != -1) {
            dbPath = dbPath + File.separator + DB_NAME;
        } else {
            dbPath = dbPath + DB_NAME;
        }
        return new File(dbPath);
    }

    public static void createAllTables(SQLiteDatabase db) {
        Log.d(TAG, "新建数据库表结构.");
    }

    public static void dropAllTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "开始删除之前的数据库表结构.");
    }
}
