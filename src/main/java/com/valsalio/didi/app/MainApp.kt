/*
 * Sets up the application process: it applies the saved UI language, makes process-wide singletons
 * available, and starts the cookie store, database, push, crash reporting, QR and image-preview
 * libraries, and chat. attachBaseContext runs first and wraps the base context in the stored
 * language. After that, onCreate publishes context and instance before anything else reads them.
 * Every memory-pressure and terminate callback stores the current time as the user's last online
 * time.
 */
package com.valsalio.didi.app

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Handler
import android.os.Process

import cn.jpush.android.api.JPushInterface

import com.valsalio.didi.R
import com.valsalio.didi.main.im.message.ChatManager
import com.valsalio.didi.utils.AppLanguageUtils
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.ImageLoader
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.previewlibrary.ZoomMediaLoader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tencent.bugly.crashreport.CrashReport
import com.uuzuche.lib_zxing.activity.ZXingLibrary

import kotlin.jvm.JvmStatic

import org.litepal.LitePal

class MainApp : Application(){

    private var mHandler: Handler? = null
    /**
     * Stays 0 until onCreate runs.
     */
    private var mMainThreadId: Long= 0

    private lateinit var cookieJar :PersistentCookieJar
    /**
     * Both lateinit fields throw UninitializedPropertyAccessException if they are read before
     * onCreate assigns them.
     */
    companion object {
        // Kotlin reads MainApp.context; Java reads getContext() below, so the getter is renamed.
        @get:JvmName("context")
        lateinit var context :Context
            /**
             * Only onCreate assigns this.
             */
            private set
        private lateinit var instance :MainApp
        @JvmStatic
        fun getContext():Context{
            return context.applicationContext
        }

        @JvmStatic
        fun getInstance():MainApp{
            return instance
        }

    }



    /**
     * This runs when the object is constructed, before onCreate. The lambdas read MainApp.context
     * only when a refresh layout asks for a header or footer, and by then onCreate has already set
     * it.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { _, _ ->  ClassicsHeader(MainApp.context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { _, _ -> ClassicsFooter(MainApp.context) }
    }

    override fun attachBaseContext(base: Context?) {
        // This is called before onCreate, so the language is read through the raw base context
        // rather than this.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(base, getAppLanguage(base)))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This applies the saved language again after a system configuration change, such as a
        // locale switch.
        onLanguageChange()
    }

    private fun onLanguageChange() {
        AppLanguageUtils.changeAppLanguage(this, AppLanguageUtils.getSupportLanguage(getAppLanguage(this)))
    }


    override fun onCreate() {
        super.onCreate()
        // This must come first because the companion accessors, and any later initializer that
        // reads them, depend on it.
        context = this
        instance = this

        // The in-memory cache sits in front of a SharedPreferences-backed store, so cookies
        // survive process restarts.
        val cookie = SetCookieCache()
        val sp = SharedPrefsCookiePersistor(context)
        cookieJar = PersistentCookieJar(cookie,sp)

        onLanguageChange()

        ZoomMediaLoader.getInstance().init(ImageLoader())

        // 配置数据库
        LitePal.initialize(this)

        // onCreate runs on the main thread, so this records its thread id, and Handler() with no
        // looper binds to the main looper.
        mMainThreadId = Process.myTid().toLong()
        mHandler = Handler()
        ZXingLibrary.initDisplayOpinion(this)

        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        // im init
        ChatManager.init(this)

    }

    fun getPersistentCookieJar():PersistentCookieJar{
        return cookieJar
    }




    /**
     * This returns null only when context is null. Otherwise it returns the stored language, or a
     * default taken from AppLanguageUtils when nothing is stored.
     */
    private fun getAppLanguage(context: Context?): String? {
        var sp: SharedPreferences? = null
        if (null != context) {
            sp = context.getSharedPreferences("app_share", Context.MODE_PRIVATE)
        }
        if (null != sp) {
            return sp.getString(context!!.getString(R.string.app_language_pref_key), AppLanguageUtils.getLocaleByLanguage(context.getString(R.string.app_language_pref_key)).getLanguage())
        }
        return null
    }

    fun getMainThreadId(): Long {
        return mMainThreadId
    }

    fun getMainHandler(): Handler? {
        return mHandler
    }

    override fun onLowMemory() {
        // The same timestamp write happens in onTerminate and onTrimMemory too. onTrimMemory can
        // fire many times, and each call overwrites the earlier value.
        SpUtil.setLastOnlineTime(SpUtil.getUserId(), System.currentTimeMillis())
        super.onLowMemory()
    }

    override fun onTerminate() {
        SpUtil.setLastOnlineTime(SpUtil.getUserId(), System.currentTimeMillis())
        super.onTerminate()
    }

    override fun onTrimMemory(level: Int) {
        SpUtil.setLastOnlineTime(SpUtil.getUserId(), System.currentTimeMillis())
        super.onTrimMemory(level)
    }
}
