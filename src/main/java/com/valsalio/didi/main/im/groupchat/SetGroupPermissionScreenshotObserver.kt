/*
 * Receives the screenshot permission update result and ignores its success data.
 */
package com.valsalio.didi.main.im.groupchat

import com.valsalio.didi.http.BaseObserver

class SetGroupPermissionScreenshotObserver : BaseObserver<Any?>() {

    override fun onSuccess(data: Any?) {
    }

}
