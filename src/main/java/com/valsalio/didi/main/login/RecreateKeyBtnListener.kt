package com.valsalio.didi.main.login

import com.valsalio.didi.main.register.CreateKeyActivity
import com.valsalio.didi.utils.DialogUtil

/**
 * Answer to ImportKeyActivity's "create a new key" dialog: confirming leaves the import for
 * CreateKeyActivity, which makes and submits a new key pair; cancelling stays.
 */
class RecreateKeyBtnListener(private val activity: ImportKeyActivity) : DialogUtil.OnBtnListener {

    override fun onBtnConfirm(any: Any?) {
        activity.startActivity(CreateKeyActivity::class.java)
        activity.finish()
    }

    override fun onBtnCancel(any: Any?) {
    }
}
