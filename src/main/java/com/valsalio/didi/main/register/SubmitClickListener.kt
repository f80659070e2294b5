package com.valsalio.didi.main.register

import android.view.View
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.http.RetrofitClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Sends the public key created on CreateKeyActivity (user/rsa/set). SubmitResultObserver then
 * stores the private key and moves on.
 */
class SubmitClickListener(val activity: CreateKeyActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.showLoadingDialog()
        RetrofitClient.get().retrofit.create(ApiService::class.java)
            .sendRsaPub(activity.pubKey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(SubmitResultObserver(this))
    }
}
