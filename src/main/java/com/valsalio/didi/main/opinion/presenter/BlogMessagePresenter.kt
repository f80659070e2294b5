/*
 * Asks the server for the notice flags of the comment, share and like lists and passes the answer,
 * which may be null, to the view. Nothing is passed if the view is gone by then.
 */
package com.valsalio.didi.main.opinion.presenter

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.mvp.BasePresenter
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.opinion.contract.BlogMessageContract
import com.valsalio.didi.model.BlogMessage

class BlogMessagePresenter : BasePresenter<BlogMessageContract.View>(), BlogMessageContract.Presenter {

    override fun getMessageDot() {
        addSubscribe(create(ApiService::class.java).getMessageDot(), object : BaseObserver<BlogMessage>(view) {
            override fun onSuccess(t: BlogMessage?) {
                view?.onMessageDot(t)
            }
        })
    }
}
