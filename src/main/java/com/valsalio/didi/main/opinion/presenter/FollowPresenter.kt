/*
 * Fetches the feed of followed users one page at a time and passes it, with the requested page
 * number, to the view; other post actions come from SquarePresenter.
 */
package com.valsalio.didi.main.opinion.presenter

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.opinion.contract.FollowContract
import com.valsalio.didi.model.SquareList

class FollowPresenter : SquarePresenter<FollowContract.View>(), FollowContract.Presenter {

    override fun getFollowList(pageNo: Int) {
        addSubscribe(create(ApiService::class.java).getFollowList(pageNo), object : BaseObserver<SquareList>(view) {
            override fun onSuccess(t: SquareList?) {
                view?.onFollowList(pageNo, t)
            }
        })
    }

}
