/*
 * Holds the current user's profile, where nullable text getters swap null for a placeholder so
 * callers get display-ready strings. userId takes whatever SpUtil.getUserId returns when the
 * object is built, and clearAllDate writes back the values a fresh object would show, except
 * userId, which becomes empty.
 */
package com.valsalio.didi.model

import com.valsalio.didi.utils.SpUtil

class UserBean {
    var userName: String? = null
        get() = if (field == null) "--" else field
    /**
     * Null or empty reads as "", otherwise a plus is prefixed, so a stored "86" reads back as
     * "+86".
     */
    var areaCode: String? = null
        get() = if (field.isNullOrEmpty()) "" else "+$field"
    var areaName: String? = null
        get() = if (field == null) "--" else field
    var mobile: String? = null
        get() = if (field == null) "" else field
    var email: String? = null
        get() = if (field == null) "" else field
    var status = 0
    var userType = 0
    var headImg: String? = null
        get() = if (field == null) "" else field
    var nickName: String? = null
        get() = if (field == null) "--" else field
    var sysDownloadUrl: String? = null
        get() = if (field == null) "" else field
    var appVersion: String? = null
        get() = if (field == null) "" else field
    var upgradeDesc: String? = null
        get() = if (field == null) "" else field
    var authLevel = 0
    var secureLevel = 0
    var userId: String = SpUtil.getUserId()
    var existFundPassWord = false
    var realName = "--"
    var googleAuthStatus = 0
    var authStatus = 0
    var inviteCode = ""
    var gender = 0
    var personalSign = "--"
    var rsaPub = ""
    /**
     * level has no getter fallback, so readers can still get null.
     */
    var level: String? = null

    /**
     * 清空用户信息
     */
    fun clearAllDate() {
        userName = "--"
        areaCode = ""
        areaName = "--"
        mobile = ""
        email = ""
        status = 0
        userType = 0
        headImg = ""
        nickName = "--"
        sysDownloadUrl = ""
        appVersion = ""
        upgradeDesc = ""
        authLevel = 0
        secureLevel = 0
        // Unlike construction, clearing leaves userId empty rather than reloading it from SpUtil.
        userId = ""
        existFundPassWord = false
        realName = "--"
        googleAuthStatus = 0
        authStatus = 0
        inviteCode = ""
        gender = 0
        personalSign = "--"
        rsaPub = ""
        level = null
    }
}
