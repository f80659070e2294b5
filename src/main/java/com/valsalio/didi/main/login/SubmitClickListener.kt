/*
 * On click, sends the trimmed code from etGoogleVerCode to getGoogleInfo, with the request on the
 * IO scheduler and the result delivered on the main thread to a new SubmitObserver.
 */
package com.valsalio.didi.main.login

import android.view.View
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.http.RetrofitClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Checks the 6-digit Google code typed on LoginGoogleValActivity (user/google/info);
 * SubmitObserver routes on success.
 */
class SubmitClickListener(private val activity: LoginGoogleValActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The loading dialog goes up before the request starts.
        activity.showLoadingDialog()
        RetrofitClient.get().retrofit.create(ApiService::class.java)
            .getGoogleInfo(activity.etGoogleVerCode.text.toString().trim())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(SubmitObserver(activity))
    }
}
