/*
 * Reports a red packet send. A non-null success sets the view model's send flag to true, and any
 * error sets it to false. Password-related ApiException codes go to the red packet view's
 * showError and skip BaseObserver's default handling.
 */
package com.valsalio.didi.main.im.message

import com.valsalio.didi.base.mvp.IView
import com.valsalio.didi.http.ApiException
import com.valsalio.didi.http.BaseObserver

internal class SendRedPacketObserver(private val viewModel: RedPacketViewModel, private val iView: IRedPacketView, view: IView?) : BaseObserver<Any?>(view) {

    override fun onSuccess(data: Any?) {
        // A null success body leaves the flag unchanged, so observers get no signal.
        data?.let {
            viewModel.getRedPacketId().value = true
        }
    }

    override fun onError(e: Throwable) {
        viewModel.getRedPacketId().value = false
        if (e is ApiException) {
            if (PayErrorCode.NOT_SET_PASSWORD == e.errCode || PayErrorCode.PASSWORD_TIMES_OUT == e.errCode ||
                    PayErrorCode.PASSWORD_ERROR == e.errCode) {
                iView.showError(e)
                return
            }
        }
        // Every other error, including an ApiException with a different code, falls through to
        // BaseObserver's default handling.
        super.onError(e)
    }
}
