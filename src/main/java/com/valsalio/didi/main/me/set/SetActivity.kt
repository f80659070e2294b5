/*
 * Settings screen that toggles push alias registration, opens the language picker, posts a logout
 * event and tells its caller whether the language changed. When the picker returns result code
 * 700, the activity recreates itself, and the language from the first instance is carried through
 * the saved state so the new instance can set isChangeLanguage. Leaving through the toolbar or
 * back key then posts a MessageEvent with code 700 and returns that code as the result.
 */
package com.valsalio.didi.main.me.set

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton

import cn.jpush.android.api.JPushInterface

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.model.EventBusBean
import com.valsalio.didi.model.MessageEvent
import com.valsalio.didi.utils.EventBusUtil
import com.valsalio.didi.utils.SpUtil

import org.greenrobot.eventbus.EventBus

/**
 * 设置
 */
class SetActivity : BaseActivity() {

    /**
     * Read when the instance is constructed, so after a recreate it already holds the new
     * language; the saved state supplies the earlier one.
     */
    private val lastSaveLanguage: String = SpUtil.getAppLanguage()

    private var restoredLanguage: String? = null

    var isChangeLanguage = false

    companion object {

        const val SAVE_KEY = "lastSaveLanguage"

    }

    override fun initView() {
        initToolbar(false, R.string.set, R.drawable.ic_back)

        val tbOnOrOff = findViewById<ToggleButton>(R.id.tb_on_or_off)

        tbOnOrOff.isChecked = SpUtil.getNotification()

        findViewById<ToggleButton>(R.id.tb_on_or_off)
            .setOnCheckedChangeListener { _, isChecked ->

                if (isChecked) { // 开启
                    SpUtil.setNotification(true)
                    // The same sequence value 1001 is used for adding and deleting the alias, and
                    // the alias is the stored user id.
                    JPushInterface.setAlias(mContext, 1001, SpUtil.getUserId())
                } else {
                    SpUtil.setNotification(false)
                    JPushInterface.deleteAlias(mContext, 1001)
                }
            }

        findViewById<TextView>(R.id.tv_language_set).setOnClickListener {
            startActivityForResult(LanguageSetActivity::class.java, 100)
        }

        findViewById<Button>(R.id.btn_logout).setOnClickListener {
            // 退出登录
            EventBus.getDefault().post(EventBusBean(108))
            finish()
        }

        // 回退栈按钮点击
        toolbar?.setNavigationOnClickListener {

            if (isChangeLanguage) {
                EventBusUtil.sendEvent(MessageEvent<Any>(LanguageSetActivity.CHANGE_LANGUAGE_REQUEST_CODE))
                setResult(LanguageSetActivity.CHANGE_LANGUAGE_REQUEST_CODE)
            }

            finish()

        }

    }

    override fun getLayoutResId(): Int = R.layout.activity_set

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // 与保存的语言比较，判断是否切换了语言
        restoredLanguage = savedInstanceState.getString(SAVE_KEY)
        // Example: opened with "en", the user picks "ja", so the bundle holds "en" while the
        // current value is "ja" and this is true; picking "en" again makes it false.
        isChangeLanguage = restoredLanguage != SpUtil.getAppLanguage()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 用于存放数据
        outState.putString(SAVE_KEY, restoredLanguage ?: lastSaveLanguage)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code decides; the request code 100 is not compared.
        if (resultCode == LanguageSetActivity.CHANGE_LANGUAGE_REQUEST_CODE) {
            // 更改语言了需要主主动重启
            recreate()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // Runs before the default back handling, so the event and result are set before the
        // activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && isChangeLanguage) {
            EventBusUtil.sendEvent(MessageEvent<Any>(LanguageSetActivity.CHANGE_LANGUAGE_REQUEST_CODE))
            setResult(LanguageSetActivity.CHANGE_LANGUAGE_REQUEST_CODE)
        }

        return super.onKeyDown(keyCode, event)
    }

}
