/*
 * Fetches one page of the likes on my posts and hands the list, which may be null, to the view.
 * The page number is not passed back, so the view has to track which page it asked for.
 */
package com.valsalio.didi.main.opinion.presenter

import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.mvp.BasePresenter
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.opinion.contract.LikeMyContract
import com.valsalio.didi.model.LikeList

class LikeMyPresenter : BasePresenter<LikeMyContract.View>(), LikeMyContract.Presenter {

    override fun getLikeMyList(pageNo: Int) {
        addSubscribe(create(ApiService::class.java).getLikeMyList(pageNo), object : BaseObserver<LikeList>(view) {
            override fun onSuccess(t: LikeList?) {
                view?.onLikeMyList(t)
            }
        })
    }
}
