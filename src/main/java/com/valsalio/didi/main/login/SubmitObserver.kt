/*
 * Handles the result of the code-verification request for LoginGoogleValActivity. On success it
 * routes to ImportKeyActivity when SpUtil holds no create key, and otherwise it stores the saved
 * user's ID and opens MainActivity. Both outcomes dismiss the loading dialog.
 */
package com.valsalio.didi.main.login

import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.MainActivity
import com.valsalio.didi.main.me.safeSet.GoogleSecretBean
import com.valsalio.didi.utils.SpUtil

/**
 * 验证谷歌验证码的回调
 */
class SubmitObserver(private val activity: LoginGoogleValActivity) : BaseObserver<GoogleSecretBean>() {

    override fun onSuccess(data: GoogleSecretBean?) {
        activity.dismissLoadingDialog()

        val createKey = SpUtil.getCreateKey()
        if (createKey.isNullOrEmpty()) {
            //没有创建或导入密钥，需要创建或导入
            activity.startActivity(ImportKeyActivity::class.java)
        } else {
            //如果密钥已经保存过了，则每次登录成功以后显示首页
            // 保存用户ID
            val userBean = SpUtil.readUserBean()
            SpUtil.setUserId(userBean.userId)
            activity.startActivity(MainActivity::class.java)
        }
        // Runs after either branch, so the code-entry screen is closed whichever screen was
        // started.
        activity.finish()
    }

    override fun onError(e: Throwable) {
        // The base handling runs before the dialog is dismissed, and the activity stays open for
        // another try.
        super.onError(e)
        activity.dismissLoadingDialog()
    }
}
