/*
 * Handles the key-submission response for the CreateKeyActivity held by the listener. On success
 * it saves the private key and user id, then either offers to bind a phone or email or goes
 * straight to MainActivity.
 */
package com.valsalio.didi.main.register

import android.os.Bundle
import com.valsalio.didi.R
import com.valsalio.didi.base.BaseResponse
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.me.safeSet.SafeSetActivity
import com.valsalio.didi.utils.DialogUtil
import com.valsalio.didi.utils.SpUtil

class SubmitResultObserver(private val mListener: SubmitClickListener) : BaseObserver<Any>() {
    override fun onNext(t: BaseResponse<Any>) {
        super.onNext(t)
        // Closes the loading dialog for each response once the base class has handled it,
        // independent of onSuccess.
        mListener.activity.dismissLoadingDialog()
    }

    override fun onSuccess(data: Any?) {
        mListener.activity.apply {
            dismissLoadingDialog()

            // 存密钥
            SpUtil.setCreateKey(priKey)
            SpUtil.setUserId(SpUtil.readUserBean().userId)
            val bean = SpUtil.readUserBean()
            // The prompt appears only when the stored user has neither a mobile number nor an
            // email.
            if (bean.mobile.isNullOrEmpty() && bean.email.isNullOrEmpty()) {
                DialogUtil.showDialog(this,
                    getString(R.string.bind_email),
                    getString(R.string.bind_phone_or_email_content),
                    true,getString(R.string.not_bind),getString(R.string.go_bind),false, object : DialogUtil.OnBtnListener{
                        override fun onBtnConfirm(any: Any?) {
                            val bundle = Bundle()
                            // Marks the SafeSetActivity launch with formCreateKey set to 1; this
                            // path finishes the key screen instead of calling startMainActivity.
                            bundle.putInt("formCreateKey",1)
                            mListener.activity.startActivity(SafeSetActivity::class.java,bundle)
                            mListener.activity.finish()
                        }

                        override fun onBtnCancel(any: Any?) {
                            mListener.activity.startMainActivity()
                        }

                    })

            }else {
                mListener.activity.startMainActivity()
            }

        }
    }

}
