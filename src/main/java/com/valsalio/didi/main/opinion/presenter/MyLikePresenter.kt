/*
 * Fetches one page of the posts the user liked and hands it to the view together with its page
 * number.
 */
package com.valsalio.didi.main.opinion.presenter

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.opinion.contract.MyLikeContract
import com.valsalio.didi.model.SquareList

class MyLikePresenter : SquarePresenter<MyLikeContract.View>(), MyLikeContract.Presenter {

    override fun getMyLikeList(pageNo: Int) {
        addSubscribe(create(ApiService::class.java).getMyLikeList(pageNo), object : BaseObserver<SquareList>(view) {
            override fun onSuccess(t: SquareList?) {
                // The view may be gone when the reply arrives; the result is then dropped.
                view?.onMyLikeList(pageNo, t)
            }
        })
    }
}
